/*
 * Stand-in of the HR platform: the full address of an image kept on the image server. The
 * server's address comes from the system property image.server.url (none by default, so the
 * address stays relative).
 */
package kd.hr.hbp.common.util;

public class HRImageUrlUtil {

    /** The full address of an image path; an empty path gives "", an absolute address is kept. */
    public static String getImageFullUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            return "";
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String server = System.getProperty("image.server.url", "");
        return server + (url.startsWith("/") ? url : "/" + url);
    }
}
