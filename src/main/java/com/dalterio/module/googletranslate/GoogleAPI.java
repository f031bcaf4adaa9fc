/*
 * Sends translation, language-detection and supported-language requests through the shared
 * OpenHttpUtils client and turns the JSON replies into caller notifications. Each method logs the
 * request with the key masked, sends the given params to the given URL, logs the raw reply, then
 * parses the "data" object on success. The deprecated methods fill typed GoogleTranslateInfo
 * objects and call one success or failure method per operation on a GoogleTranslateCallback. The
 * newer methods report every outcome through one GoogleTranslateListener.onResult call carrying a
 * GoogleTranslateResult code, data string and message. GoogleTranslateManager builds the URLs and
 * params; apart from the singleton, nothing here holds state.
 */
package com.dalterio.module.googletranslate;

import com.orhanobut.logger.Logger;
import com.dalterio.open.main.OpenHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleAPI {
    /**
     * Created lazily by getInstance and then reused for every request.
     */
    private static GoogleAPI defaultInstance;

    private GoogleAPI() {}

    public static GoogleAPI getInstance() {
        // The outer check skips the lock once the instance exists; the inner check, made under the
        // class lock, stops two threads that both saw null from each creating an instance.
        if (defaultInstance == null) {
            synchronized (GoogleAPI.class) {
                if (defaultInstance == null) {
                    defaultInstance = new GoogleAPI();
                }
            }
        }
        return defaultInstance;
    }

    // Request parameters as text for logging, with the API key hidden
    private static String paramsForLog(HashMap<String, String> params) {
        // Masks a copy, so the map that is then sent still carries the real key: {q=hi, key=abc}
        // is logged as {q=hi, key=***}, while the request still uses abc.
        HashMap<String, String> copy = new HashMap<>(params);
        // Maps without a "key" entry are logged unchanged.
        if (copy.containsKey("key")) {
            copy.put("key", "***");
        }
        return copy.toString();
    }

    @Deprecated
    void googleTranslate(final String url, HashMap<String, String> params, final GoogleTranslateCallback callback) {
        Logger.e(">>>>>>>>>>[POST]{Request}: > " + url + "\n" + paramsForLog(params));
        OpenHttpUtils.getInstance().post(url, params, new OpenHttpUtils.OpenCallBack() {
            @Override
            public void onSuccess(String s) {
                Logger.e("<<<<<<<<<<[POST]{Success}: >>>>>>>>>> " + url + "\n" + s);
                try {
                    // Expects a reply of the form {data:{translations:[{translatedText,
                    // detectedSourceLanguage?}]}}. Only the first translation is read. A missing
                    // field or a non-JSON body throws into the catch below.
                    JSONObject jsonObject = new JSONObject(s).getJSONObject("data");
                    JSONArray jsonArray = jsonObject.getJSONArray("translations");
                    if (jsonArray == null) {return;}
                    GoogleTranslateInfo.TranslationResultData.TranslationData.Translation translation = new GoogleTranslateInfo.TranslationResultData.TranslationData.Translation();
                    String text = ((JSONObject)jsonArray.get(0)).getString("translatedText");
                    translation.setTranslatedText(text);
                    // detectedSourceLanguage is optional and stays unset on the Translation when
                    // the reply leaves it out.
                    if (((JSONObject)jsonArray.get(0)).has("detectedSourceLanguage")) {
                        String detectedSourceLanguage = ((JSONObject)jsonArray.get(0)).getString("detectedSourceLanguage");
                        translation.setDetectedSourceLanguage(detectedSourceLanguage);
                    }
                    if (callback != null) {
                        callback.onGoogleTranslateSuccess(translation);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onGoogleTranslateFailed("数据解析异常:" + e.toString());
                    }
                }
            }

            @Override
            public void onFail(int i, String s) {
                Logger.e("<<<<<<<<<<[POST]{Fail}: >>>>>>>>>> " + url + "\n" + s);
                if (callback != null) {
                    callback.onGoogleTranslateFailed("翻译失败:" + s);
                }
            }
        });
    }

    @Deprecated
    void googleDetectLanguage(final String url, HashMap<String, String> params, final GoogleTranslateCallback callback) {
        Logger.e(">>>>>>>>>>[POST]{Request}: > " + url + "\n" + paramsForLog(params));
        OpenHttpUtils.getInstance().post(url, params, new OpenHttpUtils.OpenCallBack() {
            @Override
            public void onSuccess(String s) {
                Logger.e("<<<<<<<<<<[POST]{Success}: >>>>>>>>>> " + url + "\n" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s).getJSONObject("data");
                    JSONArray jsonArray = jsonObject.getJSONArray("detections");
                    // When this returns early, neither callback method is called.
                    if (jsonArray == null || jsonArray.get(0) == null) {return;}
                    GoogleTranslateInfo.DetectionResultData.DetectionData.Detection detection = new GoogleTranslateInfo.DetectionResultData.DetectionData.Detection();
                    // Detections are nested one level deeper than translations. Confidence,
                    // isReliable and language are each read from data.detections[0][0], and any of
                    // the three that is missing throws into the catch.
                    double confidence = ((JSONObject)((JSONArray)jsonArray.get(0)).get(0)).getDouble("confidence");
                    detection.setConfidence(confidence);
                    boolean reliable = ((JSONObject)((JSONArray)jsonArray.get(0)).get(0)).getBoolean("isReliable");
                    detection.setReliable(reliable);
                    String language = ((JSONObject)((JSONArray)jsonArray.get(0)).get(0)).getString("language");
                    detection.setLanguage(language);
                    if (callback != null) {
                        callback.onGoogleDetectLanguageSuccess(detection);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onGoogleDetectLanguageFailed("数据解析异常:" + e.toString());
                    }
                }
            }

            @Override
            public void onFail(int i, String s) {
                Logger.e("<<<<<<<<<<[POST]{Fail}: >>>>>>>>>> " + url + "\n" + s);
                if (callback != null) {
                    callback.onGoogleDetectLanguageFailed("检测失败:" + s);
                }
            }
        });
    }

    @Deprecated
    void googleCheckSupportLanguage(final String url, HashMap<String, String> params, final GoogleTranslateCallback callback) {
        Logger.e(">>>>>>>>>>[POST]{Request}: > " + url + "\n" + paramsForLog(params));
        // Sent with get rather than post, unlike the translate and detect requests.
        OpenHttpUtils.getInstance().get(url, params, new OpenHttpUtils.OpenCallBack() {
            @Override
            public void onSuccess(String s) {
                Logger.e("<<<<<<<<<<[POST]{Success}: >>>>>>>>>> " + url + "\n" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s).getJSONObject("data");
                    JSONArray jsonArray = jsonObject.getJSONArray("languages");
                    if (jsonArray == null) {return;}
                    ArrayList<GoogleTranslateInfo.LanguageResultData.LanguageData.Language> supportArray = new ArrayList<>();
                    // Each entry must have "language". "name" is optional and stays unset when
                    // absent. An empty "languages" array still reaches the success callback as an
                    // empty list.
                    for (int i = 0;i < jsonArray.length();i++) {
                        GoogleTranslateInfo.LanguageResultData.LanguageData.Language language = new GoogleTranslateInfo.LanguageResultData.LanguageData.Language();
                        String languageName = ((JSONObject)jsonArray.get(i)).getString("language");
                        language.setLanguage(languageName);
                        if (((JSONObject)jsonArray.get(i)).has("name")) {
                            String name = ((JSONObject)jsonArray.get(i)).getString("name");
                            language.setName(name);
                        }
                        supportArray.add(language);
                    }

                    if (callback != null) {
                        callback.onGoogleCheckSupportLanguageSuccess(supportArray);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onGoogleCheckSupportLanguageFailed("数据解析异常:" + e.toString());
                    }
                }
            }

            @Override
            public void onFail(int i, String s) {
                Logger.e("<<<<<<<<<<[POST]{Fail}: >>>>>>>>>> " + url + "\n" + s);
                if (callback != null) {
                    callback.onGoogleCheckSupportLanguageFailed("查看失败:" + s);
                }
            }
        });
    }

    /**
     * Listener results use code 200 with the first translatedText as data on success, -1001 with
     * null data when parsing fails, and the transport code from onFail otherwise.
     */
    void googleTranslate(final String url, HashMap<String, String> params, final GoogleTranslateListener googleTranslateListener) {
        Logger.e(">>>>>>>>>>[POST]{Request}: > " + url + "\n" + paramsForLog(params));
        OpenHttpUtils.getInstance().post(url, params, new OpenHttpUtils.OpenCallBack() {
            @Override
            public void onSuccess(String s) {
                Logger.e("<<<<<<<<<<[POST]{Success}: >>>>>>>>>> " + url + "\n" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s).getJSONObject("data");
                    JSONArray jsonArray = jsonObject.getJSONArray("translations");
                    // isNull(0) is also true for an empty array, so an empty translations list
                    // returns here without calling the listener.
                    if (jsonArray == null || jsonArray.isNull(0)) {return;}
                    if (googleTranslateListener != null) {
                        googleTranslateListener.onResult(new GoogleTranslateResult().setCode(200).setData(((JSONObject)jsonArray.get(0)).getString("translatedText")).setMsg("翻译成功！"));
                    }
                } catch (Exception e) {
                    if (googleTranslateListener != null) {
                        googleTranslateListener.onResult(new GoogleTranslateResult().setCode(-1001).setData(null).setMsg("数据解析异常:" + e.toString()));
                    }
                }
            }

            @Override
            public void onFail(int i, String s) {
                Logger.e("<<<<<<<<<<[POST]{Fail}: >>>>>>>>>> " + url + "\n" + s);
                if (googleTranslateListener != null) {
                    // The failure code is passed through unchanged, so listeners can tell a
                    // transport failure from -1001 parse errors and 200 successes.
                    googleTranslateListener.onResult(new GoogleTranslateResult().setCode(i).setData(null).setMsg("翻译失败:" + s));
                }
            }
        });
    }

    void googleDetectLanguage(final String url, HashMap<String, String> params, final GoogleTranslateListener googleTranslateListener) {
        Logger.e(">>>>>>>>>>[POST]{Request}: > " + url + "\n" + paramsForLog(params));
        OpenHttpUtils.getInstance().post(url, params, new OpenHttpUtils.OpenCallBack() {
            @Override
            public void onSuccess(String s) {
                Logger.e("<<<<<<<<<<[POST]{Success}: >>>>>>>>>> " + url + "\n" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s).getJSONObject("data");
                    JSONArray jsonArray = jsonObject.getJSONArray("detections");
                    if (jsonArray == null || jsonArray.isNull(0)) {return;}
                    if (googleTranslateListener != null) {
                        // Only the language string of data.detections[0][0] is passed on;
                        // confidence and isReliable are not read on this path.
                        googleTranslateListener.onResult(new GoogleTranslateResult().setCode(200).setData(((JSONObject)((JSONArray)jsonArray.get(0)).get(0)).getString("language")).setMsg("检测成功！"));
                    }
                } catch (Exception e) {
                    if (googleTranslateListener != null) {
                        googleTranslateListener.onResult(new GoogleTranslateResult().setCode(-1001).setData(null).setMsg("数据解析异常:" + e.toString()));
                    }
                }
            }

            @Override
            public void onFail(int i, String s) {
                Logger.e("<<<<<<<<<<[POST]{Fail}: >>>>>>>>>> " + url + "\n" + s);
                if (googleTranslateListener != null) {
                    googleTranslateListener.onResult(new GoogleTranslateResult().setCode(i).setData(null).setMsg("检测失败:" + s));
                }
            }
        });
    }

    void googleCheckSupportLanguage(final String url, HashMap<String, String> params, final GoogleTranslateListener googleTranslateListener) {
        Logger.e(">>>>>>>>>>[POST]{Request}: > " + url + "\n" + paramsForLog(params));
        OpenHttpUtils.getInstance().get(url, params, new OpenHttpUtils.OpenCallBack() {
            @Override
            public void onSuccess(String s) {
                Logger.e("<<<<<<<<<<[POST]{Success}: >>>>>>>>>> " + url + "\n" + s);
                try {
                    // Unlike the other two listener methods, this one does not read the language
                    // entries. It hands the listener the "data" value as text, and the caller
                    // parses it.
                    JSONObject jsonObject = new JSONObject(s);
                    String data = jsonObject.getString("data");
                    if (googleTranslateListener != null) {
                        googleTranslateListener.onResult(new GoogleTranslateResult().setCode(200).setData(data).setMsg("检查成功！"));
                    }
                } catch (Exception e) {
                    if (googleTranslateListener != null) {
                        googleTranslateListener.onResult(new GoogleTranslateResult().setCode(-1001).setData(null).setMsg("数据解析异常:" + e.toString()));
                    }
                }
            }

            @Override
            public void onFail(int i, String s) {
                Logger.e("<<<<<<<<<<[POST]{Fail}: >>>>>>>>>> " + url + "\n" + s);
                if (googleTranslateListener != null) {
                    googleTranslateListener.onResult(new GoogleTranslateResult().setCode(i).setData(null).setMsg("检查失败:" + s));
                }
            }
        });
    }
}
