package dev.privoto.pinprompt.nms;

/**
 * The same reflective flow as 1.8 R2 to 1.13 R2, but on 1.8 R1 the chat serializer is a top-level
 * class of the versioned package rather than nested in IChatBaseComponent.
 */
public class NMS_1_8_R1 extends NMS_1_8_R2_TO_1_13_R2 {

    public NMS_1_8_R1() {
        // Only the serializer class name differs; every other handle resolves as in the parent.
        super("ChatSerializer");
    }

}
