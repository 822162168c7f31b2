/*
 * Stand-in for com.zenvetia.bcr.wcxf.JNISDK_WCXF, the maker's native reader and writer of the
 * .wcxf card exchange file. The stand-in's .wcxf is UTF-8 text, one JSON object a line: first the
 * header ({"format", "header"}), then one line per card ({"card", "images"}) holding every public
 * field of WCXFModel.WCCardRecord and the card's images (Base64 JPEG by image name), so that an
 * export imports back whole.
 */
package com.zenvetia.bcr.wcxf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

public class JNISDK_WCXF {

    private static final String FORMAT = "WCXF stand-in 1";

    private static BufferedReader mReader;
    private static Writer mWriter;

    /** aMode 0 opens aPath for reading, 1 for writing. Returns 0, or -1. */
    public static synchronized int OpenWCXFFile(byte[] aPath, int aMode) {
        try {
            if (aMode == 0) {
                mReader = new BufferedReader(new InputStreamReader(new FileInputStream(new String(aPath)), "UTF-8"));
            } else {
                mWriter = new OutputStreamWriter(new FileOutputStream(new String(aPath)), "UTF-8");
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static synchronized int CloseWCXFFile(int aMode) {
        try {
            if (aMode == 0 && mReader != null) {
                mReader.close();
            } else if (aMode != 0 && mWriter != null) {
                mWriter.close();
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (aMode == 0) {
                mReader = null;
            } else {
                mWriter = null;
            }
        }
    }

    /** Reads the header line into aModel.mWCXFHeaderInfo. Returns 0, or -1. */
    public static synchronized int GetRootInfo(WCXFModel aModel) {
        try {
            JSONObject line = new JSONObject(mReader.readLine());
            if (!FORMAT.equals(line.optString("format"))) {
                return -1;
            }
            fromJson(line.getJSONObject("header"), aModel.mWCXFHeaderInfo);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Reads the next card into aModel.mWCCardRecord (its unique id included, when the file has
     * one) and writes its images into the image folder. Returns 0, or -1 at the end or on error.
     */
    public static synchronized int ParseOneCardData(WCXFModel aModel) {
        try {
            String text = mReader.readLine();
            if (text == null) {
                return -1;
            }
            JSONObject line = new JSONObject(text);
            String givenID = aModel.mWCCardRecord.mUniqueID;
            fromJson(line.getJSONObject("card"), aModel.mWCCardRecord);
            if (aModel.mWCCardRecord.mUniqueID == null || aModel.mWCCardRecord.mUniqueID.length() == 0) {
                aModel.mWCCardRecord.mUniqueID = givenID;
            }
            JSONObject images = line.optJSONObject("images");
            for (String name : aModel.mImageNames) {
                if (images != null && images.has(name)) {
                    File file = imageFile(aModel, name);
                    file.getParentFile().mkdirs();
                    Files.write(file.toPath(), Base64.getDecoder().decode(images.getString(name)));
                }
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Writes the header line. Returns 1, or -1. */
    public static synchronized int WriteRootInfo(WCXFModel aModel) {
        try {
            JSONObject line = new JSONObject();
            line.put("format", FORMAT);
            line.put("header", toJson(aModel.mWCXFHeaderInfo));
            mWriter.write(line.toString() + "\n");
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Writes one card line with the card's images found in the image folder. Returns 1, or -1. */
    public static synchronized int WriteOneRecord(WCXFModel aModel) {
        try {
            JSONObject line = new JSONObject();
            line.put("card", toJson(aModel.mWCCardRecord));
            JSONObject images = new JSONObject();
            for (String name : aModel.mImageNames) {
                File file = imageFile(aModel, name);
                if (file.isFile()) {
                    images.put(name, Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath())));
                }
            }
            line.put("images", images);
            mWriter.write(line.toString() + "\n");
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    private static File imageFile(WCXFModel aModel, String aName) {
        return new File(aModel.mImagePath + aModel.mWCCardRecord.mUniqueID + aName + ".jpg");
    }

    // Every public field: texts and numbers as they are, lists as arrays, objects as objects.
    private static JSONObject toJson(Object aObject) throws Exception {
        JSONObject json = new JSONObject();
        for (Field field : aObject.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                json.put(field.getName(), toJsonValue(field.get(aObject)));
            }
        }
        return json;
    }

    private static Object toJsonValue(Object aValue) throws Exception {
        if (aValue == null) {
            return JSONObject.NULL;
        }
        if (aValue instanceof String || aValue instanceof Integer) {
            return aValue;
        }
        if (aValue instanceof ArrayList) {
            JSONArray array = new JSONArray();
            for (Object item : (ArrayList<?>) aValue) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        return toJson(aValue);
    }

    // Fills aObject's public fields from aJson; a missing or null value leaves the field as it is.
    @SuppressWarnings("unchecked")
    private static void fromJson(JSONObject aJson, Object aObject) throws Exception {
        for (Field field : aObject.getClass().getFields()) {
            String name = field.getName();
            if (Modifier.isStatic(field.getModifiers()) || !aJson.has(name) || aJson.isNull(name)) {
                continue;
            }
            Class<?> type = field.getType();
            if (type == String.class) {
                field.set(aObject, aJson.getString(name));
            } else if (type == int.class) {
                field.setInt(aObject, aJson.getInt(name));
            } else if (type == ArrayList.class) {
                ArrayList<Object> list = (ArrayList<Object>) field.get(aObject);
                list.clear();
                Class<?> itemType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                JSONArray array = aJson.getJSONArray(name);
                for (int i = 0; i < array.length(); i++) {
                    if (array.isNull(i)) {
                        continue;
                    }
                    if (itemType == String.class) {
                        list.add(array.getString(i));
                    } else {
                        Object item = itemType.newInstance();
                        fromJson(array.getJSONObject(i), item);
                        list.add(item);
                    }
                }
            } else {
                Object value = field.get(aObject);
                if (value == null) {
                    value = type.newInstance();
                    field.set(aObject, value);
                }
                fromJson(aJson.getJSONObject(name), value);
            }
        }
    }
}
