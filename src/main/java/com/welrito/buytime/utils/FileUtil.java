/*
 * File helpers plus a photo scan. photoFolders turns a folder path into the folders to search,
 * walking DCIM and Pictures recursively when the path is empty. listImages keeps the visible files
 * with an image suffix directly inside one folder. getPhotoFilesList merges the images of every
 * folder into one newest-first list of paths, while getPhotoFoldersList makes one entry per folder
 * that has images, with its count and its newest image as the logo.
 */
package com.welrito.buytime.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.welrito.buytime.http.model.PhotoFileModel;
import com.welrito.buytime.http.model.PhotoFolderModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * File helpers, and the device's photos found by walking the picture folders on external storage
 * (DCIM and Pictures). An empty folder path means all of those folders.
 */
public class FileUtil {
    /**
     * Matched case-insensitively against the end of the name, so PHOTO.JPG counts and
     * photo.jpg.txt does not.
     */
    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};

    public static boolean isSDExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    /**
     * The file's name without its extension.
     */
    public static String getFileName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps names that start with a dot whole, so .nomedia stays .nomedia while
        // a.b.jpg gives a.b.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public static void createDirAndFile(String path) throws IOException {
        File file = new File(path);
        // Missing parent folders are made first, since createNewFile needs them; an existing file
        // is left untouched.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
    }

    /**
     * Photos of one folder, or of every picture folder for an empty path; newest first.
     */
    public static List<PhotoFileModel> getPhotoFilesList(Context context, String folderPath) {
        List<File> images = new ArrayList<File>();
        for (File folder : photoFolders(folderPath)) {
            images.addAll(listImages(folder));
        }
        // Sorting happens after merging, so the order runs across all folders rather than within
        // each folder.
        sortNewestFirst(images);
        List<PhotoFileModel> models = new ArrayList<PhotoFileModel>();
        for (File image : images) {
            PhotoFileModel model = new PhotoFileModel();
            model.setImagePath(image.getAbsolutePath());
            models.add(model);
        }
        return models;
    }

    /**
     * Every folder that directly holds photos, with its newest photo as the logo.
     */
    public static List<PhotoFolderModel> getPhotoFoldersList(Context context, String folderPath) {
        List<PhotoFolderModel> models = new ArrayList<PhotoFolderModel>();
        for (File folder : photoFolders(folderPath)) {
            List<File> images = listImages(folder);
            if (images.isEmpty()) {
                continue;
            }
            sortNewestFirst(images);
            PhotoFolderModel model = new PhotoFolderModel();
            model.setImageFolderName(folder.getName());
            model.setImageFolderPath(folder.getAbsolutePath());
            // After the sort the first image is the newest, and it becomes the folder's logo.
            model.setImageFolderLogo(images.get(0).getAbsolutePath());
            model.setImageCount(images.size());
            models.add(model);
        }
        return models;
    }

    private static List<File> photoFolders(String folderPath) {
        List<File> folders = new ArrayList<File>();
        if (TextUtils.isEmpty(folderPath)) {
            // DCIM folders come before Pictures folders, and each folder comes before its own
            // subfolders.
            collectFolders(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folders);
            collectFolders(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folders);
        } else {
            // A given path is searched on its own; its subfolders are not included.
            folders.add(new File(folderPath));
        }
        return folders;
    }

    private static void collectFolders(File dir, List<File> folders) {
        File[] children = dir.listFiles();
        // listFiles gives null for a missing, unreadable or non-folder path, so that path and
        // everything below it are skipped.
        if (children == null) {
            return;
        }
        folders.add(dir);
        for (File child : children) {
            // Hidden folders and everything inside them are left out of the scan.
            if (child.isDirectory() && !child.isHidden()) {
                collectFolders(child, folders);
            }
        }
    }

    private static List<File> listImages(File folder) {
        List<File> images = new ArrayList<File>();
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isFile() && !child.isHidden() && isImage(child.getName())) {
                    images.add(child);
                }
            }
        }
        return images;
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.ENGLISH);
        for (String suffix : IMAGE_SUFFIXES) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    private static void sortNewestFirst(List<File> files) {
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Long.compare with the arguments swapped gives descending modification time, so a
                // file modified at 2000 ms comes before one at 1000 ms, with no overflow from
                // subtracting.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
    }
}
