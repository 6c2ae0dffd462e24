/*
 * Lays out issue files on disk for one module, whose subclass supplies the module name, QCType and
 * core file name. Each issue is a directory in the module folder under the root folder, named by
 * its creation time in milliseconds. It holds the core file and an extends folder with logcat,
 * thread and strategy files, which zipExtends packs into extends.zip. Default names and the ".txt"
 * suffix come from overridable methods, so a subclass can change the layout.
 */
package com.nd.apm.utils;

import android.content.Context;
import android.text.TextUtils;

import com.torsavio.smartbaseutils.utils.FileUtils2;
import com.torsavio.smartbaseutils.utils.ZipUtils;
import com.nd.apm.ApmLogger;
import com.nd.apm.QCType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public abstract class ModuleFileStore {

    /**
     * Strategy files with this tag are exempt from the 500-character limit in saveStrategyFile.
     */
    private String APM_DATABASE_CURSOR_FILE = "database-cursor";

    protected String extendsFolderPath() {
        return "extends" + File.separator;
    }

    protected String strategyFolderPath() {
        return "strategy" + File.separator;
    }

    protected abstract String getModuleName();

    protected abstract QCType getType();


    /**
     * Only builds the path, named by the current time in milliseconds; nothing is created on disk
     * here.
     */
    public File createNewIssue(Context context) {
        return new File(getModuleFolder(context), String.valueOf(System.currentTimeMillis()));
    }

    public File getModuleFolder(Context context) {
        return new File(FileUtils2.getRootFolder(context), getModuleName());
    }

    /** 从issue file中读取核心文件信息 */
    public String readCoreContent(File issueDir) {
        return FileUtils2.readFile(new File(issueDir, File.separator + getCoreFileName() + fileFormat()));
    }

    public void saveCoreInfo(Context context, String issue, String content) throws IOException {
        FileUtils2.writeFile(FileUtils2.createFile(context, issue, getCoreFileName(), fileFormat()), content);
    }

    public void saveLogcat(Context context, String issue) throws IOException {
        ApmLogger.dumpLogcat(FileUtils2.createFile(context, issue + File.separator + extendsFolderPath(),
                getLogcatFileName(), fileFormat()).getAbsolutePath(), 500);
    }

    public File createThreadFile(Context context, String issue) throws IOException {
        return FileUtils2.createFile(context, issue + File.separator + extendsFolderPath(), getThreadFileName(),
                fileFormat());
    }

    protected abstract String getCoreFileName();

    public ArrayList<File> getIssueArray(Context context) {
        // listFiles returns null when the module folder does not exist, and that case becomes an
        // empty list.
        File[] files = new File(FileUtils2.getRootFolder(context), getModuleName()).listFiles();
        if (files == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(files));
    }

    protected int allowUserStrategySize() {
        return 5;
    }

    protected String getLogcatFileName() {
        return "logcat";
    }

    protected String getThreadFileName() {
        return "threads";
    }

    protected String fileFormat() {
        return ".txt";
    }


    protected void saveStrategyFile(Context context, String issue, String tag, String content, QCType type) throws IOException {
        // Files are written only for this store's own type or for QCType.NONE; any other type
        // returns without writing.
        if (type != getType() && type != QCType.NONE) return;
        // Tags longer than 20 characters are cut to their first 20, so long tags with the same
        // start write to the same file.
        if (tag.length() > 20) {
            tag = tag.substring(0, 20);
        }
        File file;
        //前500字节
        if (!APM_DATABASE_CURSOR_FILE.equals(tag) && content.length() > 500) {
            // The limit counts characters: a 1200-character body keeps its first 500 characters.
            content = content.substring(0, 500);
        }
        file = FileUtils2.createFile(context, issue + File.separator + extendsFolderPath()
                + File.separator + strategyFolderPath(), tag, fileFormat());


        FileUtils2.writeFile(file, content);
    }

    public String zipExtends(File issue) throws Exception {
        //包含了需要被压缩的文件
        String srcFiles = issue.getAbsolutePath() + File.separator + extendsFolderPath();
        String zip = issue.getAbsolutePath() + File.separator + extendFileName();

        ZipUtils.zip(srcFiles, zip);
        return zip;
    }

    protected String extendFileName() {
        return "extends.zip";
    }

    public File getExtendsZip(File issue) {
        return new File(issue, File.separator + extendFileName());
    }

    public String getExtendsZipX(File issue, String logic) {
        StringBuffer sb = new StringBuffer();
        if (issue != null) {sb.append(issue.getName().hashCode());}
        if (!TextUtils.isEmpty(logic)) {sb.append(logic);}
        // For example, logic "crash" gives the issue name's hash code, then "crash", then the
        // current milliseconds and ".zip"; a null issue or empty logic drops that part.
        return sb.append(System.currentTimeMillis()).append(".zip").toString();
    }
}
