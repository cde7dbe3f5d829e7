/*
 * Holds a caller-supplied list of form parts and writes each part's header fields as UTF-8,
 * whatever charset is passed to the constructor; getBodyParts hands back that same list.
 */
package org.apache.http.entity.mime;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Multipart form that writes part headers in UTF-8.
 */
class c extends AbstractMultipartForm {

    private final List<FormBodyPart> parts;

    public c(final String subType, final Charset charset, final String boundary,
            final List<FormBodyPart> bodyParts) {
        super(subType, charset, boundary);
        // The list is kept by reference, not copied, so parts the caller adds later are also
        // returned.
        this.parts = bodyParts;
    }

    @Override
    protected void formatMultipartHeader(final FormBodyPart part, final OutputStream out) throws IOException {
        for (final MinimalField field : part.getHeader()) {
            // The explicit UTF-8 argument fixes header encoding per field.
            writeField(field, MIME.UTF8_CHARSET, out);
        }
    }

    @Override
    public List<FormBodyPart> getBodyParts() {
        return this.parts;
    }

}
