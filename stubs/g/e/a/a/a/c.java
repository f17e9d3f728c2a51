// Stand-in for the Tencent Cloud speech SDK's flash recognizer listener: e(recognizer, json, error).
package g.e.a.a.a;

public interface c {

    void e(b recognizer, String result, Exception exception);
}
