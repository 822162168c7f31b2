/*
 * Stand-in for taobe.tec.jcc.JChineseConvertor (the JCC Chinese converter, not served by any
 * registry): converts between Simplified and Traditional Chinese by handing on to
 * com.github.houbb:opencc4j.
 */
package taobe.tec.jcc;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

import java.io.IOException;

public class JChineseConvertor {

    private static JChineseConvertor sInstance;

    private JChineseConvertor() {
    }

    /**
     * Declares IOException like the original, which loads its tables from files.
     */
    public static synchronized JChineseConvertor getInstance() throws IOException {
        if (sInstance == null) {
            sInstance = new JChineseConvertor();
        }
        return sInstance;
    }

    /**
     * Traditional to Simplified.
     */
    public String t2s(String text) {
        return ZhConverterUtil.toSimple(text);
    }

    /**
     * Simplified to Traditional.
     */
    public String s2t(String text) {
        return ZhConverterUtil.toTraditional(text);
    }
}
