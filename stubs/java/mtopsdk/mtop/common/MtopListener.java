/* Stand-in for the gateway client library's listener marker. */
package mtopsdk.mtop.common;

public interface MtopListener {
}
