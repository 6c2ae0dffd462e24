/*
 * Opens a downloaded course document from a DownloadTask and reports it to a DocLoadingListener.
 * loadDocument parses the DocumentResource stored as JSON in the task's first repository and
 * classifies it with detectFileType. It then either starts WebViewActivity for HTML5 content or
 * builds a PDF or image Document from the task's files, falling back from one format to the other.
 * createPdfDocument decodes the PDF file through FileCryptHelper before returning it.
 * ResourceDocumentLoader also calls detectFileType, for remote documents.
 */
package com.nd.hy.android.platform.course.view.player.reader;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.nd.hy.android.download.core.data.model.DownloadResource;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.download.core.data.model.ResourceRepository;
import com.nd.hy.android.platform.course.data.model.DocFileItem;
import com.nd.hy.android.platform.course.data.model.DocumentResource;
import com.nd.hy.android.platform.course.view.download.CourseDownloadHelper;
import com.nd.hy.android.platform.course.view.player.FileCryptHelper;
import com.nd.hy.android.platform.course.view.player.PlayerHost;
import com.nd.hy.android.platform.course.view.player.provider.ResourceProvider;
import com.nd.hy.android.platform.course.view.player.reader.html5.WebViewActivity;
import com.nd.hy.android.reader.core.listener.DocLoadingListener;
import com.nd.hy.android.reader.core.model.Document;
import com.nd.hy.android.reader.core.model.Page;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineDocResourceGetter {

    /**
     * The lowercase values are matched case-insensitively against DocFileItem types in
     * createImageDocument, and IMAGE's value is compared with
     * CourseDownloadHelper.getDocumentTypeName() in detectFileType.
     */
    public static enum FileType {
        PDF("pdf"), IMAGE("image"), IMAGEGROUP("imagegroup"), HTML5("html5");
        String mValue;

        FileType(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    private ResourceProvider provider;

    private FileType fileType;

    private PlayerHost playerHost;

    public OfflineDocResourceGetter(ResourceProvider provider, PlayerHost playerHost) {
        this.provider = provider;
        this.playerHost = playerHost;
    }

    public void loadDocument(DocLoadingListener callback, DownloadTask task) {
        // fetchDocumentResource yields null when the stored JSON cannot be parsed. In that case
        // detectFileType picks IMAGE or PDF from the helper's document type name alone.
        DocumentResource resource = fetchDocumentResource(task);
        fileType = detectFileType(resource);

        switch (fileType) {
            case HTML5:
                // With no host activity, this branch reports nothing to the callback.
                if (playerHost.getActivity2() != null) {
                    Document document = new Document(task.getTitle());
                    document.setId(provider.getPlatformResource().getResourceId());
                    boolean completed = task.isCompleted();
                    // A completed download opens the local path of the task's first resource.
                    // Otherwise the page comes from the first host plus threescreen/index.html,
                    // and true is passed to WebViewActivity.start.
                    if (completed) {
                        document.setDocUri(task.getResources().get(0).getLocalPath());
                        // The host is finished and progress is reported as 100 before the web
                        // activity starts; getActivity2() is read again for the start call.
                        playerHost.finish();
                        callback.onDocLoading(100);
                        WebViewActivity.start(playerHost.getActivity2(), document);
                    } else {
                        document.setDocUri(resource.getHosts().get(0) + "threescreen/index.html");
                        playerHost.finish();
                        callback.onDocLoading(100);
                        WebViewActivity.start(playerHost.getActivity2(), document, true);
                    }
                }
                break;
            case PDF:
                // The PDF is tried first, using the first task resource tagged "document" whose
                // URI contains ".pdf". Without one, the code falls back to ".jpg" pages from the
                // same list.
                Document pdfOrImage = createPdfDocument(provider.getPlatformResource()
                        .getResourceId(), provider.getPlatformResource().getTitle(),
                        task.getResources());
                if (pdfOrImage == null) {
                    // Because a resource list is passed, createImageDocument does not read the
                    // possibly null DocumentResource.
                    pdfOrImage = createImageDocument(provider.getPlatformResource().getResourceId(),
                            provider.getPlatformResource().getTitle(), resource, task.getResources());
                }
                if (pdfOrImage != null) {
                    callback.onDocLoadingComplete(pdfOrImage);
                } else {
                    callback.onDocLoadingFailed(new Exception());
                }
                break;
            case IMAGEGROUP:
            case IMAGE:
                Document document = null;

                // An incomplete task builds pages from the remote file names in the
                // DocumentResource, which is why null is passed as the list. A completed task uses
                // the downloaded .jpg files.
                if (task.isCompleted()) {
                    document = createImageDocument(provider.getPlatformResource().getResourceId(),
                            provider.getPlatformResource().getTitle(), resource, task.getResources
                                    ());
                } else {
                    document = createImageDocument(provider.getPlatformResource().getResourceId(),
                            provider.getPlatformResource().getTitle(), resource, null);
                }
                if (document != null) {
                    callback.onDocLoadingComplete(document);
                } else {
                    // The PDF fallback is tried only when the files are all downloaded and the PDF
                    // render plugin class can be loaded.
                    if (task.isCompleted() && isPdfPluginAvailable()) {
                        Document pdfDoc = createPdfDocument(provider.getPlatformResource()
                                .getResourceId(), provider.getPlatformResource().getTitle(),
                                task.getResources());
                        if (pdfDoc != null) {
                            callback.onDocLoadingComplete(pdfDoc);
                            return;
                        }
                    }
                    callback.onDocLoadingFailed(new Exception());
                }
                break;
        }
    }

    /**
     * Picks the first resource whose extra data is exactly "document" and whose URI contains
     * ".pdf" anywhere, so "a.pdf?v=1" also matches. Returns null when there is none. The file at
     * the local path is decoded here, and ReaderPlayer.releaseReader calls encodeFile on the same
     * URI for PDF documents.
     */
    private Document createPdfDocument(String resourceId, String title, List<DownloadResource>
            resources) {
        DownloadResource documentResource = null;
        for (DownloadResource resource : resources) {
            if ("document".equals(resource.getExtraData())) {
                if (resource.getUri().indexOf(".pdf") != -1) {
                    documentResource = resource;
                    break;
                }
            }
        }

        if (documentResource == null) {
            return null;
        }

        Document pdfDoc = new Document(title);
        pdfDoc.setDocType(Document.Type.PDF);
        pdfDoc.setId(resourceId);
        pdfDoc.setDocUri(documentResource.getLocalPath());
        FileCryptHelper.decodeFile(pdfDoc.getDocUri());
        return pdfDoc;
    }

    /**
     * Works in two modes. A null resource list means remote metadata: the first file item typed
     * image or imagegroup supplies the base URI (first host, then path, then "/") and one page per
     * file name. For example, host "h/" and path "p" give "h/p/", with pages "1.jpg", "2.jpg"
     * resolved relative to it. A non-null list means local files. Either mode returns null when no
     * usable pages exist.
     */
    private Document createImageDocument(String resourceId, String title, DocumentResource
            docResource, List<DownloadResource> resources) {
        Document imageDoc = new Document(title);
        imageDoc.setDocType(Document.Type.IMAGE);
        imageDoc.setId(resourceId);
        if (resources == null) {
            if (docResource == null) {
                return null;
            }
            List<DocFileItem> files = docResource.getFiles();
            DocFileItem documentDocFileItem = null;
            for (int i = 0; i < files.size(); ++i) {
                DocFileItem item = files.get(i);
                if (item.getType().equalsIgnoreCase(FileType.IMAGE.getValue()) ||
                        item.getType().equalsIgnoreCase(FileType.IMAGEGROUP.getValue())) {
                    documentDocFileItem = item;
                    break;
                }
            }
            if (documentDocFileItem != null) {
                // Page URLs hold only the file names; the document URI carries the shared prefix.
                imageDoc.setDocUri(docResource.getHosts().get(0) + documentDocFileItem.getPath() +
                        "/");
                List<String> fileNames = documentDocFileItem.getFileNames();
                for (int j = 0; j < fileNames.size(); ++j) {
                    Page page = new Page();
                    page.setPageUrl(fileNames.get(j));
                    imageDoc.addPage(page);
                }
            } else {
                return null;
            }
        } else {
            // An empty list returns null so the caller can report failure or try a PDF.
            if (resources.size() <= 0) {
                return null;
            }
            for (int i = 0; i < resources.size(); ++i) {
                DownloadResource resource = resources.get(i);
                if (resource.getExtraData().equals("document")) {
                    if (resource.getUri().indexOf(".jpg") != -1) {
                        Page page = new Page();
                        // The number is the index in the whole resource list, not a running count.
                        // Document .jpg resources at indexes 0 and 2 give pages numbered 0 and 2.
                        page.setNumber(i);
                        page.setPageUrl(resource.getLocalPath());
                        imageDoc.addPage(page);
                    }
                }
            }
            // No .jpg pages found returns null, which lets the IMAGE branch try the PDF fallback.
            if (imageDoc.getPageList().isEmpty()) {
                return null;
            }
        }
        return imageDoc;
    }


    /**
     * 判断自定义PDF解码插件是否有效（是否导入）
     */
    public static boolean isPdfPluginAvailable() {
        // Detection is by class lookup only; a missing class is printed and reported as false.
        try {
            Class.forName("com.nd.hy.android.reader.pdf.PdfRenderPlugin");
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The tests run in order. playFormat "threescreen" or documentType 1 gives HTML5. documentType
     * 2 gives IMAGEGROUP. Otherwise the helper's global document type name decides between IMAGE
     * and PDF. For example, documentType 2 with playFormat "threescreen" yields HTML5 because the
     * first test wins. A null resource skips straight to the helper check.
     */
    public static FileType detectFileType(DocumentResource resource) {
        if (resource != null && (resource.getPlayFormat().equals("threescreen")
                || (resource.getDocumentType() != null && resource.getDocumentType()
                .intValue() ==
                1))) {
            return FileType.HTML5;
        } else if (resource != null && resource.getDocumentType() != null && resource
                .getDocumentType().intValue() ==
                2) {
            return FileType.IMAGEGROUP;
        } else if (CourseDownloadHelper.getDocumentTypeName().equals(FileType.IMAGE.getValue
                ())) {
            return FileType.IMAGE;
        } else {
            return FileType.PDF;
        }
    }

    /**
     * Reads the first repository's extra data as a JSON object and takes the string under
     * "repoExtraDataDocument". That string is mapped with the helper's Jackson ObjectMapper into a
     * DocumentResource. Any JSON or mapping error is printed and null is returned.
     */
    private DocumentResource fetchDocumentResource(DownloadTask task) {
        ResourceRepository localRepo = task.getRepositories().get(0);
        String docJson = null;
        DocumentResource docRes = null;
        try {
            docJson = new JSONObject(localRepo.getExtraData()).getString
                    ("repoExtraDataDocument");
            docRes = CourseDownloadHelper.getObjectMapper().readValue(docJson, DocumentResource
                    .class);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return docRes;
    }
}
