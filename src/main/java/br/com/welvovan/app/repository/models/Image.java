/*
 * Serializable reference to a stored file; only fileId is public.
 */
package br.com.welvovan.app.repository.models;

import java.io.Serializable;

public class Image implements Serializable {
    private long creationDate;

    public String fileId;

    private String mimeType;
}
