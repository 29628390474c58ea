// Stand-in for the xUtils 2 HTTP client (not served by any registry): request body (an entity, or multipart file parts).
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

import java.io.File;

public class RequestParams {
    private HttpEntity bodyEntity;
    private MultipartEntity multipart;
    private String contentType;

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public void addBodyParameter(String name, File file) {
        if (multipart == null) {
            multipart = new MultipartEntity();
        }
        multipart.addPart(name, new FileBody(file));
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public HttpEntity getEntity() {
        HttpEntity entity = multipart != null ? multipart : bodyEntity;
        if (contentType != null && entity instanceof AbstractHttpEntity) {
            ((AbstractHttpEntity) entity).setContentType(contentType);
        }
        return entity;
    }
}
