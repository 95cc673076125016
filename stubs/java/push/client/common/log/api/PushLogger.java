// Stand-in for the Xiaomi MiPush SDK's logger interface, under the name the code calls it by (not
// served by any registry).
package push.client.common.log.api;

public interface PushLogger {
    void setTag(String tag);

    void log(String content);

    void log(String content, Throwable t);
}
