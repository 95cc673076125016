// Stand-in for the Agora RTC SDK's custom-video buffer and pixel kinds (the served 3.4.0 build
// doesn't fit; see libs.md).
package io.agora.rtc.mediaio;

public class MediaIO {
    public enum BufferType {
        TEXTURE(3);

        private final int value;

        BufferType(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }

    public enum PixelFormat {
        TEXTURE_2D(10);

        private final int value;

        PixelFormat(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }
}
