// Stand-in for Google Mobile Ads' AdRequest under the minified name the app calls (p2.f_2; a_2 is
// its Builder, c() its build()). It is an AdRequest, so AdView takes it either way.
package p2;

import com.google.android.gms.ads.AdRequest;

public class f_2 extends AdRequest {

    private f_2() {
    }

    /** AdRequest.Builder */
    public static class a_2 {
        /** build */
        public f_2 c() {
            return new f_2();
        }
    }
}
