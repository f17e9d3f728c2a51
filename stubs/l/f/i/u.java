// Stand-in for the HTTP client library's request factory (form post r, JSON post s); see w and com.rxjava.rxlife.f_2.
package l.f.i;

public final class u {

    private u() {
    }

    /** POST application/x-www-form-urlencoded */
    public static w r(String url) {
        return new w(url, false);
    }

    /** POST the added fields as one JSON object */
    public static w s(String url) {
        return new w(url, true);
    }
}
