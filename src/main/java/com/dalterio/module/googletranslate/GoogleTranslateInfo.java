/*
 * Plain getter and setter holders for single items of Translation API v2 replies: one translated
 * text, one language detection and one supported language. The outer ResultData and Data classes
 * hold no fields of their own. They only nest each item type, so callers reach an item as, for
 * example, TranslationResultData.TranslationData.Translation and fill it through its setters.
 */
package com.dalterio.module.googletranslate;

/**
 * The items of the Translation API v2 replies: data.translations[], data.detections[][] and
 * data.languages[].
 */
public class GoogleTranslateInfo {

    public static class TranslationResultData {
        public static class TranslationData {
            public static class Translation {
                private String translatedText;
                /**
                 * Stays null until setDetectedSourceLanguage is called.
                 */
                private String detectedSourceLanguage;

                public String getTranslatedText() {
                    return translatedText;
                }

                public void setTranslatedText(String translatedText) {
                    this.translatedText = translatedText;
                }

                public String getDetectedSourceLanguage() {
                    return detectedSourceLanguage;
                }

                public void setDetectedSourceLanguage(String detectedSourceLanguage) {
                    this.detectedSourceLanguage = detectedSourceLanguage;
                }
            }
        }
    }

    public static class DetectionResultData {
        public static class DetectionData {
            public static class Detection {
                /**
                 * Taken as given with no range check; it is 0.0 until set.
                 */
                private double confidence;
                /**
                 * False until setReliable is called.
                 */
                private boolean reliable;
                private String language;

                public double getConfidence() {
                    return confidence;
                }

                public void setConfidence(double confidence) {
                    this.confidence = confidence;
                }

                public boolean isReliable() {
                    return reliable;
                }

                public void setReliable(boolean reliable) {
                    this.reliable = reliable;
                }

                public String getLanguage() {
                    return language;
                }

                public void setLanguage(String language) {
                    this.language = language;
                }
            }
        }
    }

    public static class LanguageResultData {
        public static class LanguageData {
            public static class Language {
                /**
                 * Both fields start null and are only filled through their setters.
                 */
                private String language;
                private String name;

                public String getLanguage() {
                    return language;
                }

                public void setLanguage(String language) {
                    this.language = language;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }
            }
        }
    }
}
