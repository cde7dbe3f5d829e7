/*
 * Holds a caller-supplied list of form parts and writes each part's header fields one at a time
 * through the writeField overload that takes no charset; getBodyParts returns that same list.
 */
package org.apache.http.entity.mime;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Multipart form that writes part headers with the default field encoding.
 */
class d extends AbstractMultipartForm {

    private final List<FormBodyPart> parts;

    public d(final String subType, final Charset charset, final String boundary,
            final List<FormBodyPart> bodyParts) {
        super(subType, charset, boundary);
        // Stored by reference, so later changes by the caller show here too.
        this.parts = bodyParts;
    }

    @Override
    protected void formatMultipartHeader(final FormBodyPart part, final OutputStream out) throws IOException {
        for (final MinimalField field : part.getHeader()) {
            writeField(field, out);
        }
    }

    @Override
    public List<FormBodyPart> getBodyParts() {
        return this.parts;
    }

}
