// Stand-in for the in-house open-platform SDK's user API (not served by any registry): the
// provider's service can't be reached from here, so every call fails.
package lib.open.qiushibaike.com;

import java.io.IOException;

public class QiubaiUserApi {
    public String getUserInfo(String accessToken, String openId) throws IOException {
        throw new IOException("The provider's user service is not available");
    }
}
