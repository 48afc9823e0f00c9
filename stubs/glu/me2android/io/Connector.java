// Stand-in for the maker's J2ME-to-Android layer (glu.me2android), which can't be had.
package glu.me2android.io;

import java.io.IOException;

public class Connector {

    public static HttpConnection open(String url) throws IOException {
        return new HttpConnection(url);
    }
}
