/*
 * Receives the outcomes of GoogleAPI's deprecated requests, with one failure method taking a
 * prefixed message and one success method taking parsed GoogleTranslateInfo objects for each
 * operation.
 */
package com.dalterio.module.googletranslate;

import java.util.ArrayList;

public interface GoogleTranslateCallback {
    void onGoogleCheckSupportLanguageFailed(String errorMsg);

    void onGoogleTranslateFailed(String errorMsg);

    void onGoogleDetectLanguageFailed(String errorMsg);

    void onGoogleCheckSupportLanguageSuccess(ArrayList<GoogleTranslateInfo.LanguageResultData.LanguageData.Language> supportArray);

    void onGoogleDetectLanguageSuccess(GoogleTranslateInfo.DetectionResultData.DetectionData.Detection detection);

    void onGoogleTranslateSuccess(GoogleTranslateInfo.TranslationResultData.TranslationData.Translation translation);
}
