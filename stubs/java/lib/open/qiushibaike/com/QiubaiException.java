// Stand-in for the in-house open-platform SSO SDK's error type (not served by any registry).
package lib.open.qiushibaike.com;

public class QiubaiException extends Exception {
    public QiubaiException(String msg) {
        super(msg);
    }

    public String getMsg() {
        return getMessage();
    }
}
