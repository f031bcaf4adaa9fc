/*
 * Exercises MsdkCore's translate, language-detect and supported-language calls through a JobRig,
 * and checks results reaching the caller in two ways: a per-call listener that appends to got, and
 * one GoogleTranslateCallback registered with initGoogleTranslate that appends to a local list.
 * Each request is followed by rig.pump, which runs until a result has arrived, so each assert sees
 * results one at a time in the order they were requested. Success and failure are both covered:
 * HTTP codes 200 and 500, the parse-error code -1001, and the failure callback's message prefix.
 */
package com.dalterio.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalterio.module.googletranslate.GoogleTranslateCallback;
import com.dalterio.module.googletranslate.GoogleTranslateInfo;
import com.dalterio.module.googletranslate.GoogleTranslateResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** J16: translate, detect and language support through MsdkCore, per-call listener and shared callback. */
@RunWith(RobolectricTestRunner.class)
public class TranslateJobTest {

    private JobRig rig;
    /**
     * A thread-safe list, since a listener may add to it from a delivery thread while the test
     * thread polls and removes.
     */
    private final List<GoogleTranslateResult> got = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        // Each test gets a new rig and MsdkCore, and tearDown stops it, so no results or
        // registered callbacks carry over between tests.
        rig = new JobRig(Activity.class, new MsdkCore());
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    private GoogleTranslateResult next() {
        // Consumes results oldest first; if got is still empty after pumping, remove(0) throws
        // IndexOutOfBoundsException and the test fails there.
        rig.pump(() -> !got.isEmpty());
        return got.remove(0);
    }

    @Test
    public void listenerGetsEachResult() {
        rig.msdk.googleTranslate("zh-CN", "en", "你好，世界", got::add);
        GoogleTranslateResult r = next();
        assertEquals(200, r.getCode());
        assertEquals("(en) 你好，世界", r.getData());

        rig.msdk.googleDetectLanguage("今天天气很好", got::add);
        assertEquals("zh-CN", next().getData());

        rig.msdk.googleCheckSupportLanguage("fr", "bonjour", got::add);
        r = next();
        assertEquals(200, r.getCode());
        // The supported-language reply reaches the listener as a JSON string, so the check only
        // looks for the French entry inside it.
        assertTrue(r.getData(), r.getData().contains("{\"language\":\"fr\",\"name\":\"French\"}"));

        // an empty text: the server's error reaches the listener with its HTTP code
        rig.msdk.googleTranslate("zh-CN", "en", "", got::add);
        r = next();
        assertEquals(500, r.getCode());
        assertTrue(r.getMsg(), r.getMsg().startsWith("翻译失败:"));
    }

    @Test
    public void aReplyWithoutADetectionIsAParseError() {
        // A digits-only text gives a reply with no detection, so the listener sees code -1001 and
        // a parse-error message rather than a language.
        rig.msdk.googleDetectLanguage("12345", got::add);
        GoogleTranslateResult r = next();
        assertEquals(-1001, r.getCode());
        assertTrue(r.getMsg(), r.getMsg().startsWith("数据解析异常:"));
    }

    @Test
    public void sharedCallbackGetsEachResult() {
        final List<Object> shared = new CopyOnWriteArrayList<>();
        // Every success method stores its typed object and every failure stores "fail " plus its
        // message, so later steps cast or string-check shared.get(0) by what they expect.
        rig.msdk.initGoogleTranslate(new GoogleTranslateCallback() {
            public void onGoogleCheckSupportLanguageFailed(String m) { shared.add("fail " + m); }
            public void onGoogleTranslateFailed(String m) { shared.add("fail " + m); }
            public void onGoogleDetectLanguageFailed(String m) { shared.add("fail " + m); }
            public void onGoogleCheckSupportLanguageSuccess(ArrayList<GoogleTranslateInfo.LanguageResultData.LanguageData.Language> l) { shared.add(l); }
            public void onGoogleDetectLanguageSuccess(GoogleTranslateInfo.DetectionResultData.DetectionData.Detection d) { shared.add(d); }
            public void onGoogleTranslateSuccess(GoogleTranslateInfo.TranslationResultData.TranslationData.Translation t) { shared.add(t); }
        });

        // The three-argument form has no listener, so the result only reaches the callback
        // registered above; the third argument names the source, and empty leaves it to be
        // detected.
        rig.msdk.googleTranslate("ja", "おはよう", "");
        rig.pump(() -> !shared.isEmpty());
        GoogleTranslateInfo.TranslationResultData.TranslationData.Translation t =
                (GoogleTranslateInfo.TranslationResultData.TranslationData.Translation) shared.remove(0);
        assertEquals("(ja) おはよう", t.getTranslatedText());
        rig.msdk.googleTranslate("en", "こんにちは", "ja"); // a named source: no detected language in the reply
        rig.pump(() -> !shared.isEmpty());
        assertEquals("(en) こんにちは", ((GoogleTranslateInfo.TranslationResultData.TranslationData.Translation) shared.remove(0)).getTranslatedText());

        rig.msdk.googleDetectLanguage("안녕하세요");
        rig.pump(() -> !shared.isEmpty());
        GoogleTranslateInfo.DetectionResultData.DetectionData.Detection d =
                (GoogleTranslateInfo.DetectionResultData.DetectionData.Detection) shared.remove(0);
        assertEquals("ko", d.getLanguage());
        // A delta of 0 requires the confidence to be exactly 1.0.
        assertEquals(1.0, d.getConfidence(), 0);

        // "xx" is not a supported language code, so the failure method fires, and its message
        // starts with "查看失败:".
        rig.msdk.googleCheckSupportLanguage("xx", "hello");
        rig.pump(() -> !shared.isEmpty());
        assertTrue(String.valueOf(shared.get(0)), String.valueOf(shared.get(0)).startsWith("fail 查看失败:"));
    }
}
