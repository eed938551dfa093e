package dev.privoto.pinprompt.enums;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The head styles of the PIN inventory. A texture is the base64 of Minecraft's textures JSON; the
 * skins themselves are not part of these sources, so each head carries a blank placeholder skin.
 */
public enum EHeadStyleType
{
    QUARTZ("", "", "", "", "", "", "", "", "");

    private final String[] skinURLs;

    EHeadStyleType(String... skinURLs)
    {
        this.skinURLs = skinURLs;
    }

    public String getHeadTextureBase64(int headNumber)
    {
        // headNumber counts from 1, so 1 reads the first skin URL; 0, or a number above the count,
        // throws ArrayIndexOutOfBoundsException.
        String texturesJSON = "{\"textures\":{\"SKIN\":{\"url\":\"" + this.skinURLs[headNumber - 1] + "\"}}}";
        return Base64.getEncoder().encodeToString(texturesJSON.getBytes(StandardCharsets.UTF_8));
    }
}
