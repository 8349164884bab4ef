/* Stand-in for the gateway client library's environment choice; the stand-in always talks to the gateway set in Mtop.GATEWAY_PROPERTY. */
package mtopsdk.mtop.domain;

public enum EnvModeEnum {
    ONLINE, PREPARE, TEST
}
