// Stand-in for the Agora RTC SDK's constants (the served 3.4.0 build doesn't fit the code; see
// libs.md). Network quality levels rise as quality worsens.
package io.agora.rtc;

public class Constants {
    public static final int QUALITY_POOR = 3;

    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;
    public static final int CLIENT_ROLE_BROADCASTER = 1;
    public static final int CLIENT_ROLE_AUDIENCE = 2;
}
