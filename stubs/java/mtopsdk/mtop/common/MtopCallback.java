/* Stand-in for the gateway client library's callback types. */
package mtopsdk.mtop.common;

public interface MtopCallback {
    interface MtopFinishListener extends MtopListener {
        void onFinished(MtopFinishEvent event, Object userData);
    }
}
