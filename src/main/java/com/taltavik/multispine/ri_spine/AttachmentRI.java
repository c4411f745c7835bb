/*
 * Holds a Spine Attachment from exactly one of the runtime packages spine_4_1_00, spine_3_5_51,
 * spine_3_8_95 or spine_3_2_01, so it can be passed around as one type.
 */
package com.taltavik.multispine.ri_spine;

import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.attachments.Attachment;

public class AttachmentRI {
    public com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.attachments.Attachment attachment41;
    public com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.attachments.Attachment attachment35;
    public com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.attachments.Attachment attachment38;
    /**
     * attachment32 has the imported spine_3_2_01 type; each constructor fills only its own field,
     * so the single non-null field tells which runtime the attachment came from.
     */
    public Attachment attachment32;

    public AttachmentRI(com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.attachments.Attachment attachment41) {
        this.attachment41 = attachment41;
    }

    public AttachmentRI(com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.attachments.Attachment attachment35) {
        this.attachment35 = attachment35;
    }

    public AttachmentRI(Attachment attachment32) {
        this.attachment32 = attachment32;
    }

    public AttachmentRI(com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.attachments.Attachment attachment38) {
        this.attachment38 = attachment38;
    }
}
