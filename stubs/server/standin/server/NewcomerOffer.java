package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import qsbk.app.core.request.ApiUrls;

/**
 * The newcomer offer (a special gift bought with money, for a viewer who has never recharged): a
 * room button ("gift_pay", as the room's livetab) whose art is a zip of animation frames this
 * server serves, and the offer's payment orders (NEWER_SPECIAL_GIFT_ALI / _WECHAT). Payment is a
 * vendor service: the order stays unpaid, so nothing is granted here.
 */
final class NewcomerOffer {
    static final String FRAMES_PATH = "/files/newcomer-offer.zip";
    private static final byte[] FRAMES = frames();
    private static final String FRAMES_MD5 = md5(FRAMES);

    private NewcomerOffer() {
    }

    static void register(ApiServer api) {
        api.context(FRAMES_PATH, x -> Http.sendFile(x, "application/zip", FRAMES));
        api.on(ApiUrls.NEWER_SPECIAL_GIFT_ALI, c -> order(c, false));
        api.on(ApiUrls.NEWER_SPECIAL_GIFT_WECHAT, c -> order(c, true));
    }

    /** Adds the offer's button to a room's livetab for a viewer who has never recharged; m: r (the frames' zip), m (its md5). */
    static void addTo(JsonArray livetab, Store.User viewer, String httpBase) {
        if (viewer == null || viewer.recharged) {
            return;
        }
        JsonObject m = new JsonObject();
        m.addProperty("r", httpBase + FRAMES_PATH);
        m.addProperty("m", FRAMES_MD5);
        JsonObject tab = new JsonObject();
        tab.addProperty("tabtype", "gift_pay");
        tab.add("m", m);
        livetab.add(tab);
    }

    /** NEWER_SPECIAL_GIFT_ALI / _WECHAT (toid: the room, gift_id, money in yuan): an order as the payment SDK takes it (res). */
    private static JsonObject order(ApiServer.Call c, boolean wechat) {
        Store.User me = c.signedIn();
        if (me.recharged) {
            throw new Store.Refusal(-10, "the offer is for newcomers");
        }
        double money = Double.parseDouble(c.required("money"));
        return LiveFeatureEndpoints.order("newer-" + me.id + "-" + c.required("gift_id") + "-" + c.now, wechat, money, "newcomer-gift", c.now);
    }

    /** Three frames, one solid colour each, zipped as frame_1.png … frame_3.png. */
    private static byte[] frames() {
        try {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                int[] colors = {0xFF5A5F, 0xFFB400, 0x5B8DEF};
                for (int i = 0; i < colors.length; i++) {
                    BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
                    java.awt.Graphics2D g = image.createGraphics();
                    g.setColor(new Color(colors[i]));
                    g.fillRect(0, 0, 120, 120);
                    g.dispose();
                    out.putNextEntry(new ZipEntry("frame_" + (i + 1) + ".png"));
                    ImageIO.write(image, "png", out);
                    out.closeEntry();
                }
            }
            return zip.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
