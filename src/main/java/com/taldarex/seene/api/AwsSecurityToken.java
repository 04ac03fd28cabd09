/*
 * Holds four string values (an access key id, secret access key, session token and bucket name) as
 * a mutable, serializable value object. Each setter stores its argument and returns the same
 * instance, so calls chain, as in new AwsSecurityToken().setAccessKeyId(a).setBucketName(b).
 * Equality, hashing and the string form all read the same four fields.
 */
package com.taldarex.seene.api;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class AwsSecurityToken implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 193004876166277611L;

    private String accessKeyId;
    private String secretAccessKey;
    private String sessionToken;
    private String bucketName;

    /**
     * Leaves every field null, so each getter returns null until its setter is called.
     */
    public AwsSecurityToken() {
    }

    /**
     * @return the access key id or null
     */
    public String getAccessKeyId() {
        return accessKeyId;
    }

    /**
     * @param accessKeyId
     *            the access key id
     */
    public AwsSecurityToken setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
        // Returning this lets several setters be chained on one expression.
        return this;
    }

    /**
     * @return the secret access key
     */
    public String getSecretAccessKey() {
        return secretAccessKey;
    }

    /**
     * @param secretAccessKey
     *            the secret access key
     */
    public AwsSecurityToken setSecretAccessKey(String secretAccessKey) {
        this.secretAccessKey = secretAccessKey;
        return this;
    }

    /**
     * @return the security session token
     */
    public String getSessionToken() {
        return sessionToken;
    }

    /**
     * @param sessionToken
     *            the security session token
     */
    public AwsSecurityToken setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
        return this;
    }

    /**
     * @return the bucket name
     */
    public String getBucketName() {
        return bucketName;
    }

    public AwsSecurityToken setBucketName(String bucketName) {
        this.bucketName = bucketName;
        return this;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        boolean equals = false;
        if (obj != null) {
            if (obj == this) {
                equals = true;
            } else if (obj.getClass() == getClass()) {
                AwsSecurityToken token = (AwsSecurityToken) obj;
                EqualsBuilder eb = new EqualsBuilder();
                // EqualsBuilder treats two nulls as equal, so two freshly constructed tokens
                // compare equal.
                equals = eb.append(accessKeyId, token.accessKeyId)
                        .append(secretAccessKey,
                                token.secretAccessKey)
                        .append(sessionToken, token.sessionToken)
                        .append(bucketName, token.bucketName)
                        .isEquals();
            }
        }
        return equals;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Appends the same four fields as equals, so equal tokens always hash alike; a field added
        // to one method but not the other would break lookups in hash-based collections.
        return new HashCodeBuilder()
                .append(accessKeyId)
                .append(secretAccessKey)
                .append(sessionToken)
                .append(bucketName)
                .toHashCode();
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("accessKeyId", accessKeyId)
                .append("secretAccessKey", secretAccessKey)
                .append("sessionToken", sessionToken)
                .append("bucketName", bucketName)
                .toString();
    }
}
