/*
 * Stand-in: the multipart form base class under the short name that c and d extend.
 * It hands everything on to httpmime's AbstractMultipartForm.
 */
package org.apache.http.entity.mime;

import java.nio.charset.Charset;

abstract class a extends AbstractMultipartForm {

    a(final String subType, final Charset charset, final String boundary) {
        super(subType, charset, boundary);
    }
}
