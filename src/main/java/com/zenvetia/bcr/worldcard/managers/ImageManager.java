/*
 * Builds file paths for each card's images, cached bitmaps, profile photo and thumbnail by
 * appending the card ID and a fixed suffix to directory constants from FileManager, and loads,
 * deletes or resizes those files. The path getters are the single source of file names, so the
 * loaders, deleters and the thumbnail cache only agree on a file if they go through the same
 * getter. The thumbnail loader writes a thumbnail it has derived so later calls read that file.
 * Placeholder and summary card images are drawn by inflating a layout, filling its views and
 * rendering the view into a bitmap.
 */
package com.zenvetia.bcr.worldcard.managers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.R;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.BitmapUtil;
import com.zenvetia.cardviewer.BitmapUtils;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageManager {
    private static final String TAG = "ImageManager";

    /**
     * The card ID is appended directly to FileManager.IMAGES_PATH with no separator added, so for
     * ID "A1" the name part is "A1.jpg", with no side suffix.
     */
    public static String getVirtualImagePath(String aCardID) {
        return FileManager.IMAGES_PATH + aCardID + ".jpg";
    }

    /**
     * For ID "A1" with aIsFront false the name part is "A1Back.jpg". The loaders and
     * deleteCardAllImage use this path, so renaming the suffix orphans files already saved.
     */
    public static String getCardImagePath(String aCardID, boolean aIsFront) {
        return FileManager.IMAGES_PATH + aCardID + (aIsFront ? "Front" : "Back") + ".jpg";
    }

    public static String getSyncCardImagePath(String aCardID) {
        return FileManager.IMAGES_PATH + aCardID + "Sync" + ".jpg";
    }

    public static String getTempLoadImagePath(String aCardID) {
        return FileManager.IMAGES_PATH + aCardID + "Load.jpg";
    }

    /**
     * The "_TMP_" marker keeps a working copy apart from the real image: "A1", true gives
     * "A1_TMP_Front.jpg", not "A1Front.jpg".
     */
    public static String getTempCardImagePath(String aCardID, boolean aIsFront) {
        return FileManager.IMAGES_PATH + aCardID + "_TMP_" + (aIsFront ? "Front" : "Back") + ".jpg";
    }

    /**
     * Unlike the image paths, this lives under BITMAPS_PATH and has no extension.
     */
    public static String getCardBitmapPath(String aCardID, boolean aIsFront) {
        return FileManager.BITMAPS_PATH + aCardID + (aIsFront ? "Front" : "Back");
    }

    public static String getProfileImagePath(String aCardID) {
        return FileManager.IMAGES_PATH + aCardID + "Photo" + ".jpg";
    }

    /**
     * loadThumbnailForLayout saves generated thumbnails under this same "_thumb.jpg" name, which
     * is what makes the cache hit on later calls.
     */
    public static String getThumbnailPath(String aCardID) {
        return FileManager.THUMBNAILS_PATH + aCardID + "_thumb.jpg";
    }

    /**
     * Returns null when the side's image file is missing; otherwise BitmapUtils decodes it sampled
     * down toward the given width and height.
     */
    public static Bitmap loadCardImageForLayout(String aCardID, boolean aIsFront, int aWidth, int aHeight) {
        String path = getCardImagePath(aCardID, aIsFront);

        if (FileUtil.isFileExists(path)) {
            return BitmapUtils.loadBitmapAndSizeLimitBySampling(path, aWidth, aHeight);
        } else
            return null;
    }

    /**
     * Same existence check as loadCardImageForLayout, but decoding goes through
     * BitmapUtil.loadClearBitmapForLayout instead of the sampling loader.
     */
    public static Bitmap loadClearCardImageForLayout(String aCardID, boolean aIsFront, int aWidth, int aHeight) {
        String path = getCardImagePath(aCardID, aIsFront);

        if (FileUtil.isFileExists(path)) {
            return BitmapUtil.loadClearBitmapForLayout(path, aWidth, aHeight);
        } else
            return null;
    }

    /**
     * Returns null when there is no profile photo file for the card.
     */
    public static Bitmap loadProfileImageForLayout(String aCardID, int aWidth, int aHeight) {
        String path = getProfileImagePath(aCardID);

        if (FileUtil.isFileExists(path)) {
            return BitmapUtil.loadClearBitmapForLayout(path, aWidth, aHeight);
        } else
            return null;
    }

    /**
     * Reads the cached thumbnail if one exists; otherwise builds one from the profile photo or,
     * failing that, the front card image, saves it, and returns it. Returns null when none of the
     * three files yields a bitmap.
     */
    public static Bitmap loadThumbnailForLayout(Context aContext, String aCardID) {
        Bitmap bitmap = null;

        String pathThumbnail = getThumbnailPath(aCardID);

        if (FileUtil.isFileExists(pathThumbnail)) {
            bitmap = BitmapUtils.loadBitmapAndSizeLimitBySampling(pathThumbnail, 1);
        } else {
            String pathProfile = getProfileImagePath(aCardID);
            String pathCardImage = getCardImagePath(aCardID, true);

            // getDimension gives pixels as a float and the cast truncates, e.g. 72.9 becomes 72;
            // each bound is then capped at 600 pixels.
            int widthLimitThumbnail = (int) aContext.getResources().getDimension(R.dimen.width_cardholder_entry_avatar);
            widthLimitThumbnail = Math.min(widthLimitThumbnail, 600);
            int heightLimitThumbnail = (int) aContext.getResources().getDimension(R.dimen.height_cardholder_entry_avatar);
            heightLimitThumbnail = Math.min(heightLimitThumbnail, 600);

            if (FileUtil.isFileExists(pathProfile)) {
                bitmap = BitmapUtil.loadClearBitmapForLayout(pathProfile, widthLimitThumbnail, heightLimitThumbnail);
                if (bitmap != null) {
                    // Saving under the thumbnail name means the next call takes the cached branch;
                    // deleteThumbnail forces this rebuild.
                    BitmapUtil.saveBitmapToJPG(bitmap, FileManager.THUMBNAILS_PATH, aCardID + "_thumb.jpg");
                    return bitmap;
                }
            }
            // Fall back to the front card image when no usable profile photo exists
            if (FileUtil.isFileExists(pathCardImage)) {
                bitmap = BitmapUtil.loadClearBitmapForLayout(pathCardImage, widthLimitThumbnail, heightLimitThumbnail);
                if (bitmap != null) {
                    BitmapUtil.saveBitmapToJPG(bitmap, FileManager.THUMBNAILS_PATH, aCardID + "_thumb.jpg");
                }
            }
        }
        return bitmap;
    }

    public static boolean deleteCardImage(String aCardID, boolean aIsFront) {
        return FileUtil.deleteFile(getCardImagePath(aCardID, aIsFront));
    }

    public static boolean deleteProfileImage(String aCardID) {
        return FileUtil.deleteFile(getProfileImagePath(aCardID));
    }

    public static boolean deleteThumbnail(String aCardID) {
        return FileUtil.deleteFile(getThumbnailPath(aCardID));
    }

    /**
     * Removes the front and back images, both cached bitmaps, the profile photo and the thumbnail,
     * ignoring each delete's result. Temp, sync, load and virtual-image paths are not touched.
     */
    public static void deleteCardAllImage(String aCardID) {
        FileUtil.deleteFile(getCardImagePath(aCardID, true));
        FileUtil.deleteFile(getCardImagePath(aCardID, false));
        FileUtil.deleteFile(getCardBitmapPath(aCardID, true));
        FileUtil.deleteFile(getCardBitmapPath(aCardID, false));
        deleteProfileImage(aCardID);
        deleteThumbnail(aCardID);
    }

    /**
     * Unlike the other paths, a "/" is inserted before the name: a count of 3 gives TEMP_PATH +
     * "/photo3.jpg".
     */
    public static String getLogoPhotoPath(int aCount) {
        return FileManager.TEMP_PATH + "/photo" + aCount + ".jpg";
    }

    /**
     * Renders the deleted_card layout with the default avatar and the deleted-card tip text at the
     * fake-card size.
     */
    public static Bitmap createDeletedCardImage(Context aContext, LayoutInflater aInflater) {
        ViewGroup fakeCard = (ViewGroup) aInflater.inflate(R.layout.deleted_card, null);

        ImageView imageViewProfile = (ImageView) fakeCard.findViewById(R.id.fake_card_thumbnail);
        imageViewProfile.setImageResource(R.drawable.ic_no_profile_editor);

        TextView textViewName = (TextView) fakeCard.findViewById(R.id.fake_card_name);
        textViewName.setText(R.string.Tip_NoCard_Deleted);

        return BitmapUtil.createBitmapFromView(fakeCard, (int) aContext.getResources().getDimension(R.dimen.width_FakeCard), (int) aContext.getResources().getDimension(R.dimen.height_FakeCard));
    }

    /**
     * Uses the same layout as createDeletedCardImage but leaves the name text empty.
     */
    public static Bitmap createNoCardImage(Context aContext, LayoutInflater aInflater) {
        ViewGroup fakeCard = (ViewGroup) aInflater.inflate(R.layout.deleted_card, null);

        ImageView imageViewProfile = (ImageView) fakeCard.findViewById(R.id.fake_card_thumbnail);
        imageViewProfile.setImageResource(R.drawable.ic_no_profile_editor);

        TextView textViewName = (TextView) fakeCard.findViewById(R.id.fake_card_name);
        textViewName.setText("");

        return BitmapUtil.createBitmapFromView(fakeCard, (int) aContext.getResources().getDimension(R.dimen.width_FakeCard), (int) aContext.getResources().getDimension(R.dimen.height_FakeCard));
    }

    /**
     * Renders a card summary from aCardModel.mNormalizedFields, read by index as 0 name, 1 phones,
     * 2 emails, 3 organization, 4 addresses, 5 websites. Each of these six lists must be present,
     * because get is called on every index. An empty list leaves its views at the layout's
     * defaults.
     */
    public static Bitmap createFakeCardImage(Context aContext, LayoutInflater aInflater, CardModel aCardModel, boolean aIsCombined) {
        ViewGroup fakeCard = (ViewGroup) aInflater.inflate(R.layout.fake_card, null);
        CardFieldModel field = null;
        Bitmap bitmap;

        //Profile
        ImageView imageViewProfile = (ImageView) fakeCard.findViewById(R.id.fake_card_thumbnail);
        // Falls back to the default avatar drawable when loadProfileImageForLayout returns null.
        bitmap = loadProfileImageForLayout(aCardModel.mID, (int) aContext.getResources().getDimension(R.dimen.width_cardviewer_profile), (int) aContext.getResources().getDimension(R.dimen.height_cardviewer_profile));
        if (bitmap == null) {
            imageViewProfile.setImageResource(R.drawable.ic_no_profile_editor);
        } else
            imageViewProfile.setImageBitmap(bitmap);

        //Name
        TextView textViewName = (TextView) fakeCard.findViewById(R.id.fake_card_name);
        // Only the first name entry is shown. In combined mode, parts mData[1] to mData[3] are
        // joined by CardModelManager; otherwise the entry's mValue is shown as stored.
        if (aCardModel.mNormalizedFields.get(0).size() > 0) {
            field = aCardModel.mNormalizedFields.get(0).get(0);
            if (aIsCombined) {
                textViewName.setText(CardModelManager.getCombinedFullName(aContext, field.mData[1], field.mData[2], field.mData[3]));
            } else {
                textViewName.setText(field.mValue);
            }
        }

        //Organization
        TextView textViewCompany = (TextView) fakeCard.findViewById(R.id.fake_card_company);
        TextView textViewDepartment = (TextView) fakeCard.findViewById(R.id.fake_card_department);
        TextView textViewJobTitle = (TextView) fakeCard.findViewById(R.id.fake_card_job_title);
        if (aCardModel.mNormalizedFields.get(3).size() > 0) {
            field = aCardModel.mNormalizedFields.get(3).get(0);
            // Organization parts are taken from fixed slots: mData[1] company, mData[4]
            // department, mData[6] job title.
            textViewCompany.setText(field.mData[1]);
            textViewDepartment.setText(field.mData[4]);
            textViewJobTitle.setText(field.mData[6]);
        }

        //Mobile
        TextView textViewMobile = (TextView) fakeCard.findViewById(R.id.fake_card_mobile);
        // The loop does not break, so with two mobile entries the later one's value is the one
        // left on the view.
        for (CardFieldModel phone : aCardModel.mNormalizedFields.get(1)) {
            if (phone.mSubtype == CardFieldDefs.SUBTYPE.PHONE.MOBILE) {
                textViewMobile.setText(phone.mValue);
            }
        }

        //Address
        TextView textViewAddress = (TextView) fakeCard.findViewById(R.id.fake_card_address1);
        String address = "";
        String addressFirst = "";
        // Prefers the first WORK address and stops there; otherwise the first entry is shown. For
        // example, [HOME "x", WORK "y"] shows "y", and [HOME "x"] shows "x".
        for (int i = 0; i < aCardModel.mNormalizedFields.get(4).size(); i++) {
            CardFieldModel addressField = aCardModel.mNormalizedFields.get(4).get(i);
            if (i == 0) {
                addressFirst = addressField.mValue;
            }
            if (addressField.mSubtype == CardFieldDefs.SUBTYPE.ADDRESS.WORK) {
                address = addressField.mValue;
                break;
            }
        }
        if (StringUtil.isValid(address)) {
            textViewAddress.setText(address);
        } else
            textViewAddress.setText(addressFirst);

        //Phone Number
        TextView textViewPhone = (TextView) fakeCard.findViewById(R.id.fake_card_phone);
        String phoneNumber = "";
        String phoneNumberFirst = "";
        String faxNumber = "";
        // The first 601/602 entry becomes "Tel: ...", and the first 607/608 entry becomes "Fax:
        // ...". For example, [603 "0912", 602 "02-1234", 607 "02-5678"] gives "Tel: 02-1234  Fax:
        // 02-5678". With no Tel entry, the first entry's raw value is used without a prefix,
        // unless that entry is a fax.
        for (int i = 0; i < aCardModel.mNormalizedFields.get(1).size(); i++) {
            CardFieldModel phoneField = aCardModel.mNormalizedFields.get(1).get(i);
            if (i == 0 && phoneField.mSubtype != CardFieldDefs.SUBTYPE.PHONE.WORK_FAX && phoneField.mSubtype != CardFieldDefs.SUBTYPE.PHONE.HOME_FAX) {
                phoneNumberFirst = phoneField.mValue;
            }

            if (!StringUtil.isValid(phoneNumber) && (phoneField.mSubtype == CardFieldDefs.SUBTYPE.PHONE.WORK || phoneField.mSubtype == CardFieldDefs.SUBTYPE.PHONE.HOME)) {
                phoneNumber = "Tel: " + phoneField.mValue;
            }

            if (!StringUtil.isValid(faxNumber) && (phoneField.mSubtype == CardFieldDefs.SUBTYPE.PHONE.WORK_FAX || phoneField.mSubtype == CardFieldDefs.SUBTYPE.PHONE.HOME_FAX)) {
                faxNumber = "Fax: " + phoneField.mValue;
            }
        }
        // A Tel value replaces the first-entry value, and two spaces are added only when something
        // precedes the fax part. A card with only a fax shows "Fax: ..." with no leading spaces,
        // and an empty phone list shows an empty string.
        if (StringUtil.isValid(phoneNumber)) {
            phoneNumberFirst = phoneNumber;
        }
        if (StringUtil.isValid(phoneNumberFirst)) {
            phoneNumberFirst = phoneNumberFirst + "  ";
        }
        phoneNumberFirst = phoneNumberFirst + faxNumber;
        textViewPhone.setText(phoneNumberFirst);

        //Email Address
        TextView textViewEmail = (TextView) fakeCard.findViewById(R.id.fake_card_email);
        String emailAddress = "";
        String emailAddressFirst = "";
        // Same rule as addresses: the first WORK email wins; otherwise the first entry is used.
        for (int i = 0; i < aCardModel.mNormalizedFields.get(2).size(); i++) {
            CardFieldModel emailField = aCardModel.mNormalizedFields.get(2).get(i);
            if (i == 0) {
                emailAddressFirst = emailField.mValue;
            }
            if (emailField.mSubtype == CardFieldDefs.SUBTYPE.EMAIL.WORK) {
                emailAddress = emailField.mValue;
                break;
            }
        }
        if (StringUtil.isValid(emailAddress)) {
            textViewEmail.setText(emailAddress);
        } else
            textViewEmail.setText(emailAddressFirst);

        //Website
        TextView textViewWebsite = (TextView) fakeCard.findViewById(R.id.fake_card_website);
        String website = "";
        String websiteFirst = "";
        // Same rule for websites: the first WORK entry is preferred over the first entry.
        for (int i = 0; i < aCardModel.mNormalizedFields.get(5).size(); i++) {
            CardFieldModel websiteField = aCardModel.mNormalizedFields.get(5).get(i);
            if (i == 0) {
                websiteFirst = websiteField.mValue;
            }
            if (websiteField.mSubtype == CardFieldDefs.SUBTYPE.WEB.WORK) {
                website = websiteField.mValue;
                break;
            }
        }
        if (StringUtil.isValid(website)) {
            textViewWebsite.setText(website);
        } else
            textViewWebsite.setText(websiteFirst);

        // Every summary is rendered at the same width_FakeCard by height_FakeCard pixel size as
        // the placeholder images.
        return BitmapUtil.createBitmapFromView(fakeCard, (int) aContext.getResources().getDimension(R.dimen.width_FakeCard), (int) aContext.getResources().getDimension(R.dimen.height_FakeCard));
    }

    //This method converts dp unit to equivalent device specific value in pixels.
    /**
     * @param dp A value in dp (Device independent pixels). Unit to convert.
     * @return A float value to represent Pixels equivalent to dp according to
     * device
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The factor is densityDpi over the 160 dpi baseline, so at 480 dpi 10 dp becomes 10 * 3 =
        // 30 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    //This method converts device specific pixels to device independent pixels.
    /**
     * @param px      A value in px (pixels) unit. Which we need to convert into db
     * @param context Context to get resources and device specific display metrics
     * @return float A float value to represent dp equivalent to px value
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // This is the inverse of convertDpToPixel: at 480 dpi, 30 px divided by 3 gives 10 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    /**
     * Copies the source to aTmpOutputImg, then makes up to aNumOfReduceFactor passes. Each pass
     * stops if the output is at most the limit; otherwise it rewrites the output from the source
     * at a lower JPEG quality. The file is not measured again after the final pass, so it can
     * still exceed the limit. With a factor of 0 the result is a plain copy, and if the source is
     * missing nothing happens.
     */
    public static void limitCardImageSize(String aSrcImg, int aNumOfReduceFactor, String aTmpOutputImg) {
        if (FileUtil.isFileExists(aSrcImg)) {
            int LimitKB = 150;
            // 150 * 1024 = 153600 bytes.
            int LimitBytes = LimitKB * 1024;

            FileUtil.copyFile(aSrcImg, aTmpOutputImg);
            FileOutputStream fos;
            // Each pass re-compresses the source image at a lower JPEG quality until the output fits
            for (int i = 0; i < aNumOfReduceFactor; i++) {
                File fileTmpImage = new File(aTmpOutputImg);
                if (fileTmpImage.length() <= LimitBytes) {
                    break;
                } else {
                    Bitmap bitmap = null;
                    fos = null;
                    try {
                        // Each pass decodes the original source, not the previous output, so
                        // quality losses do not stack between passes.
                        bitmap = BitmapFactory.decodeFile(aSrcImg);
                        fos = new FileOutputStream(new File(aTmpOutputImg));
                        // Quality drops by 15 per pass and never goes below 5: passes 0 to 5 use
                        // 70, 55, 40, 25, 10, 5.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, Math.max(70 - (i * 15), 5), fos);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (bitmap != null)
                            bitmap.recycle(); //回收Bitmap 的記憶體空間

                        // Flush and close run in finally, so the stream is released even when
                        // decoding or compression throws an IOException.
                        if (fos != null) {
                            try {
                                fos.flush();
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }
}
