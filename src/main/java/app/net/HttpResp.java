/*
 * Immutable HTTP result holding a status code, body text and headers, compared and hashed by all
 * three.
 */
package app.net;

import java.util.LinkedHashMap;

public final class HttpResp {

    public final int code;
    public final LinkedHashMap headers;
    public final String body;

    /**
     * Arguments come as code, body, headers, unlike the field order.
     */
    public HttpResp(int code, String body, LinkedHashMap headers) {
        this.code = code;
        this.body = body;
        this.headers = headers;
    }

    /**
     * True for any 2xx status: 204 passes, while 199 and 300 do not.
     */
    public final boolean isSuccess() {
        return 200 <= this.code && this.code < 300;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // body and headers are dereferenced directly here and in hashCode, so neither may be null.
        return (obj instanceof HttpResp) && this.code == ((HttpResp) obj).code && this.body.equals(((HttpResp) obj).body) && this.headers.equals(((HttpResp) obj).headers);
    }

    @Override
    public final int hashCode() {
        return this.headers.hashCode() + ((this.body.hashCode() + (this.code * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "HttpResp(code=" + this.code + ", body=" + this.body + ", headers=" + this.headers + ')';
    }
}
