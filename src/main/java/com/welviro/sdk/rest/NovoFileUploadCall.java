/*
 * Uploads one file as a single-part multipart/form-data request body. The constructor derives a
 * boundary from the current time and sets the content type. setFileToUpload must then supply the
 * field name, file name and Uri, since hasContent reports a body only once a Uri is set. writeBody
 * streams the part header, then the file bytes, then the closing boundary.
 */
package com.welviro.sdk.rest;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Used internally to perform a REST API call that uploads a file.
 */
public class NovoFileUploadCall<T> extends NovoRestCall<T> {
    private String boundary;
    private String fieldName;
    private String fileName;
    private Uri fileUri;

    public NovoFileUploadCall(ObjectRequest<T> request) {
        super(request);

        // The time is written in hexadecimal; for example, 4096 ms would add "1000" after the
        // dashes.
        this.boundary = "------------------------" + Long.toString(System.currentTimeMillis(), 16);

        setRequestContentType("multipart/form-data; boundary=" + this.boundary);
    }

    @Override
    protected boolean hasContent() {
        return this.fileUri != null;
    }

    public void setFileToUpload(String fieldName, String fileName, Uri fileUri) {
        this.fieldName = fieldName;
        this.fileName = fileName;
        this.fileUri = fileUri;
    }

    @Override
    protected void writeBody(OutputStream os, Context context) throws IOException {
        // The part header declares image/png whatever the file actually contains.
        String header = "--" + this.boundary + "\r\nContent-Disposition: form-data; name=\"" + this.fieldName +
                        "\"; filename=\"" + this.fileName +
                        "\"\r\nContent-Type: image/png\r\nContent-Transfer-Encoding: binary\r\n\r\n";

        os.write(header.getBytes("UTF-8"));

        InputStream inputStream = null;

        try {
            String scheme = this.fileUri.getScheme();

            if ("content".equals(scheme)) {
                ContentResolver cr = context.getContentResolver();

                inputStream = cr.openInputStream(this.fileUri);
            }
            else {
                String path = this.fileUri.getPath();
                File file = new File(path);

                inputStream = new FileInputStream(file);
            }

            int bufferSize = 4096;
            byte[] buffer = new byte[bufferSize];
            int read;

            while ((read = inputStream.read(buffer)) != -1) {
                os.write(buffer, 0, read);
            }
        }
        finally {
            // The source is closed even when reading or writing throws; in that case the closing
            // boundary is not written.
            if (inputStream != null) {
                inputStream.close();
            }
        }

        // The terminating boundary, ending in "--", marks the end of the multipart body.
        os.write(("\r\n--" + this.boundary + "--\r\n").getBytes("UTF-8"));
        os.flush();
    }
}
