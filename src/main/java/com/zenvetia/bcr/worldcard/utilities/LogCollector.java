/*
 * Reads the device log by running logcat as a child process, then either scans it for crash stack
 * frames of this app or packages it into an outgoing email. collectLog is the single reader: it
 * dumps the log, with a chosen format, buffer and filters, into a list the caller supplies.
 * hasForceCloseHappened uses its own list and remembers crash timestamps it has already seen in a
 * private preferences file, so each crash counts as new only once, across launches too. The send
 * methods read mLastLogs, which only collect() fills, so collect() must run first or they do
 * nothing. They prepend a caller message and device details to the log text, then hand the text or
 * files to a mail activity.
 */
package com.zenvetia.bcr.worldcard.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.zenvetia.bcr.worldcard.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @brief Collect logs from device
 *  
 */
public class LogCollector
{
    /**
     * Platform line separator placed between the message, the device block and each log line of
     * the outgoing body; collectPhoneInfo itself still uses "\n" inside its block.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static final String    LOG_TAG           = LogCollector.class.getSimpleName();
    
    private Context                mContext;
    private String                 mPackageName;
    /**
     * Matches an error-level AndroidRuntime line whose frame reads "at <this package>..."; group 1
     * captures everything before the tag, which in time format is the timestamp prefix used as the
     * dedupe key.
     */
    private Pattern                mPattern;
    /**
     * Private preferences whose keys are crash timestamps already reported; values are only ever
     * written as true.
     */
    private SharedPreferences      mPrefs;
    /**
     * Snapshot from the last collect() call; it is the shared input of sendLog and both
     * sendLogFile variants and is replaced on each collect().
     */
    private ArrayList<String>      mLastLogs;
    
    /**
     * Initialize Log collector
     * @param aContext
     */
    public LogCollector(Context aContext)
    {
        mContext    = aContext;
        mPackageName = aContext.getPackageName();
        // Dots in the package name are escaped so they match literally; unescaped, "." would match
        // any character, so frames from packages whose names differ only at those positions would
        // match too.
        final String pattern = String.format("(.*)E\\/AndroidRuntime\\(\\s*\\d+\\)\\:\\s*at\\s%s.*", mPackageName.replace(".", "\\."));
        mPattern     = Pattern.compile(pattern);
        mPrefs       = mContext.getSharedPreferences("LogCollector", Context.MODE_PRIVATE);
        mLastLogs    = new ArrayList<String>();
    }
    
    /**
     * Collect log with filter specs
     * @param aOutLog logs
     * @param aFormat format for line
     * @param aBuffer part of logcat
     * @param aFilterSpecs filter specs
     */
    private void collectLog(List<String> aOutLog, String aFormat, String aBuffer, String[] aFilterSpecs)
    {
        // The list is cleared first, so an IOException leaves it holding only the lines read
        // before the failure, often none.
        aOutLog.clear();
        ArrayList<String> commandLine = new ArrayList<String>();
        // A null format falls back to time, the same format hasForceCloseHappened passes
        // explicitly; the crash pattern's group 1 relies on its timestamp prefix.
        if (aFormat == null) {
            aFormat = "time";
        }
        commandLine.add("-v");
        commandLine.add(aFormat);
        if (aBuffer != null) {
            commandLine.add("-b");
            commandLine.add(aBuffer);
        }
        if (aFilterSpecs != null) {
            for (String filterSpec : aFilterSpecs) {
                commandLine.add(filterSpec);
            }
        }
        Process process = null;
        BufferedReader br = null;
        try {
            ArrayList<String> command = new ArrayList<String>();
            command.add("logcat");
            // -d dumps the current log and exits, so readLine reaches end of stream instead of
            // blocking on a live tail. Arguments go as an array, so no shell parsing occurs; e.g.
            // buffer "main" with spec "*:E" runs logcat -d -v time -b main *:E.
            command.add("-d");
            command.addAll(commandLine);
            process = Runtime.getRuntime().exec(command.toArray(new String[]{}));
            br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = br.readLine()) != null)
            {
                aOutLog.add(line);
            }
        }
        catch (IOException e)
        {
            Log.e(LOG_TAG, String.format("collectAndSendLog failed - format:%s, buffer:%s, filterSpecs:%s", aFormat, aBuffer, aFilterSpecs), e);
        }
        finally
        {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "close failed", e);
                }
            }
            // destroy() ends the child process even when reading stopped early on an exception.
            if (process != null) {
                process.destroy();
            }
        }
    }
    
    /**
     * Check the error log for stack traces of this app that were not seen before
     * @return TRUE - a new crash was found
     */
    public boolean hasForceCloseHappened()
    {
        boolean rs = false;
        // *:E keeps only error-level lines from every tag, matching the "E/" prefix the pattern
        // requires.
        String[] filterSpecs = new String[] {"*:E"};
        ArrayList<String> logs = new ArrayList<String>();
        collectLog(logs, "time", null, filterSpecs);
        if (logs.size() > 0)
        {
            for(String aLine : logs)
            {
                Matcher aMatcher = mPattern.matcher(aLine);
                if (aMatcher.matches())
                {
                    String datetime = aMatcher.group(1);
                    // A crash prints many frame lines with the same timestamp; the first one marks
                    // the key, so its later frames, and later calls, find the key set and do not
                    // count as new. Keys are never removed, so the store grows by one per distinct
                    // crash timestamp.
                    boolean hasAppeared = mPrefs.getBoolean(datetime, false);
                    if (!hasAppeared)
                    {
                        rs = true;
                        // commit() writes synchronously, so the key is stored before the next line
                        // is checked.
                        mPrefs.edit().putBoolean(datetime, true).commit();
                    }
                }
            }
        }
        
        
        return rs;
    }
    
    /**
     * Collect phone information
     * @return phone information
     */
    private String collectPhoneInfo()
    {
        // Brand, model and release come from Build; the block ends with "\n", so the separator
        // that follows leaves one blank line before the first log line.
        String text = String.format("Carrier:%s\nModel:%s\nFirmware:%s\n",
            android.os.Build.BRAND, android.os.Build.MODEL, android.os.Build.VERSION.RELEASE);
        return text;
    }
    
    /**
     * Collect the current logcat output
     * @return TRUE - log is not empty
     */
    public boolean collect()
    {
        boolean rs = false;
        // Null format, buffer and filters mean time format, logcat's default buffers and no
        // filtering.
        collectLog(mLastLogs, null, null, null);
        rs = mLastLogs.size() > 0;
        return rs;
    }
    
    /**
     * Send collected log as email text
     * @param aEmail recipient
     * @param aSubject email subject
     * @param aMessage text placed before the log
     */
    public void sendLog(String aEmail, String aSubject, String aMessage)
    {
        ArrayList<String> log = mLastLogs;
        if (log.size() > 0)
        {
            Uri uri = Uri.parse("mailto:" + aEmail);
            // Body layout, traced with "\n" as separator and message "Hi":
            // "Hi\n\nCarrier:...\nModel:...\nFirmware:...\n\nline1\nline2", so each log line is
            // preceded by one separator.
            StringBuilder contentBuffer = new StringBuilder(aMessage).append(LINE_SEPARATOR);
            contentBuffer.append(LINE_SEPARATOR).append(collectPhoneInfo());
            for(String line : log)
            {
                contentBuffer.append(LINE_SEPARATOR).append(line);
            }
            String content  = contentBuffer.toString();
            
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, aSubject);
            intent.putExtra(Intent.EXTRA_TEXT, content);
            
            // startActivity is skipped when nothing handles a mailto SENDTO, which would otherwise
            // throw ActivityNotFoundException.
            if (isIntentAvailable(mContext, intent)) {
                mContext.startActivity(intent);
            }
        }
    }
    
    /**
     * True when at least one activity resolves the intent, with its package and type restrictions
     * applied; callers use it to avoid starting an intent no app can handle.
     */
    public static boolean isIntentAvailable(Context aContext, Intent intent) {
        final PackageManager packageManager = aContext.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        return list.size() > 0;
    }
    
    /**
     * Send log file as attachment of email
     * @param aEmail recipient
     * @param aSubject email subject
     * @param aText email message
     * @param aMessage text placed before the log in the file
     * @param aFileName path of the log file
     */
    public boolean sendLogFile(String aEmail, String aSubject, String aText, String aMessage, String aFileName)
    {
        ArrayList<String> log = mLastLogs;
        
        if (log.size() > 0)
        {

            StringBuilder contentBuffer = new StringBuilder(aMessage).append(LINE_SEPARATOR);
            contentBuffer.append(LINE_SEPARATOR).append(collectPhoneInfo());
            for(String line : log)
            {
                contentBuffer.append(LINE_SEPARATOR).append(line);
            }
            String content  = contentBuffer.toString();
            
            FileWriter fstream = null;
            BufferedWriter out;
            try
            {
                // The same body as sendLog is written to aFileName, replacing its contents; an
                // IOException is only printed, and the mail is still prepared, attaching the file
                // only if it exists.
                fstream = new FileWriter(aFileName);
                out = new BufferedWriter(fstream);
                out.write(content);
                out.close();
            } catch (IOException e1)
            {
                e1.printStackTrace();
            }
            
            
            String[] emailAddress  = {aEmail};
            
            Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, emailAddress);
            intent.putExtra(Intent.EXTRA_SUBJECT, aSubject);
            intent.putExtra(Intent.EXTRA_TEXT, aText);

            File shareLogFile;
            // Log file to attach
            if (aFileName != null && aFileName.length() > 0) {                
                shareLogFile = new File(aFileName);
            } else
                shareLogFile = null;

            // Attach the log file to the intent
            if (shareLogFile != null && shareLogFile.exists()){
                // The attachment is passed as a plain file URI built from the path.
                Uri uri = Uri.parse("file://" + aFileName);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }

            intent.setPackage("com.google.android.gm");
            intent.setType("*/*");
            
            if(isIntentAvailable(mContext, intent)){
                mContext.startActivity(Intent.createChooser(intent, null));
                return true;
            }else{
                intent.setPackage(null);
                if(isIntentAvailable(mContext, intent)){
                    mContext.startActivity(Intent.createChooser(intent, null));
                    return true;
                }else
                    return false;
            }
        }
        
        return false;
    }
    
    public boolean sendLogFile(String aEmail, String aSubject, String aText,
        String aMessage, String aFileName, String aQRCodeFileName)
    {
        // Unlike the five-argument version, this returns false at once when that package is not
        // installed, so the package-free fallback below is reached only when the package is
        // installed but does not resolve the intent.
        if (isPackageExists("com.google.android.gm") == false)
            return false;
        ArrayList<String> log = mLastLogs;
        if (log.size() > 0)
        {
            StringBuilder contentBuffer = new StringBuilder(aMessage).append(LINE_SEPARATOR);
            contentBuffer.append(LINE_SEPARATOR).append(collectPhoneInfo());
            for(String line : log)
            {
                contentBuffer.append(LINE_SEPARATOR).append(line);
            }
            String content  = contentBuffer.toString();
            
            FileWriter fstream = null;
            BufferedWriter out;
            try
            {
                fstream = new FileWriter(aFileName);
                out = new BufferedWriter(fstream);
                out.write(content);
                out.close();
            } catch (IOException e1)
            {
                e1.printStackTrace();
            }
            
            
            String[] emailAddress  = {aEmail};
            
            Intent intent = new android.content.Intent(
                 android.content.Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra(Intent.EXTRA_EMAIL, emailAddress);
            intent.putExtra(Intent.EXTRA_SUBJECT, aSubject);
            intent.putExtra(Intent.EXTRA_TEXT, aText);
            
            // Holds up to two content URIs, the log file and then the QR code file, each added
            // only if its file exists; if both are missing the intent still goes out with an empty
            // list.
            ArrayList<Uri> uris = new ArrayList<Uri>();
            
            if(aFileName!=null && aFileName.length()>0){
                File shareLogFile = new File(aFileName);
                if (shareLogFile != null && shareLogFile.exists()) {
                    // FileProvider turns the path into a content URI under the authority named by
                    // bcr_file_authorities, so the receiving app can read it; the path must lie
                    // under that provider's configured paths, or getUriForFile throws.
                    Uri uri = FileProvider.getUriForFile(mContext, mContext.getResources().getString(R.string.bcr_file_authorities), new File(aFileName));
                    uris.add(uri);
                }
            }
            
            if (aQRCodeFileName != null && aQRCodeFileName.length() > 0) {
                File shareLogFile = new File(aQRCodeFileName);
                if (shareLogFile != null && shareLogFile.exists()) {
                    Uri uri = FileProvider.getUriForFile(mContext, mContext.getResources().getString(R.string.bcr_file_authorities), new File(aQRCodeFileName));
                    uris.add(uri);
                }
            }
            
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            
            intent.setPackage("com.google.android.gm");
            intent.setType("*/*");
            
            if(isIntentAvailable(mContext, intent)){
                mContext.startActivity(Intent.createChooser(intent, null));
                return true;
            }else{
                intent.setPackage(null);
                if(isIntentAvailable(mContext, intent)){
                    mContext.startActivity(Intent.createChooser(intent, null));
                    return true;
                }else
                    return false;
            }
        }
        
        return false;
    }
    
    /**
     * Linear scan of all installed applications by exact package name; returns a boxed Boolean
     * that is never null.
     */
    public Boolean isPackageExists(String targetPackage) {
        PackageManager pm=mContext.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if(packageInfo.packageName.equals(targetPackage))
                return true;
        }
        return false;
    }
}
