/* Stand-in for the gateway client library's HTTP method choice (the vendor library is served by no registry). */
package mtopsdk.mtop.domain;

public enum MethodEnum {
    GET, POST
}
