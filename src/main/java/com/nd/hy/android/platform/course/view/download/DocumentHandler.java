/*
 * Download repository handler for course documents. buildResource checks that the repository is a
 * document, loads the document record by the repository URI, stores its JSON in the repository's
 * extra data and asks buildDocumentTask for the files. That method probes the document hosts
 * through findAvailableHost. It then adds one three-screen file, one file at the item's path, or
 * every page file under a shared prefix. The data layer is set by the injector triggered in the
 * constructor.
 */
package com.nd.hy.android.platform.course.view.download;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.nd.hy.android.download.core.config.ExceptionMessages;
import com.nd.hy.android.download.core.data.model.DownloadResource;
import com.nd.hy.android.download.core.data.model.ResourceRepository;
import com.nd.hy.android.download.core.exception.DownloadException;
import com.nd.hy.android.platform.course.data.model.DocFileItem;
import com.nd.hy.android.platform.course.data.model.DocumentResource;
import com.nd.hy.android.platform.course.data.service.CourseDataLayer;
import com.nd.hy.android.platform.course.view.inject.ViewInjector;
import com.nd.hy.android.platform.course.view.model.ResourceType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentHandler extends ResourceHandlerBase {

    /**
     * Must equal the repository name CourseDownloadHelper writes, which is the resource type name.
     */
    public static final String DOCUMENT_TYPE = ResourceType.DOCUMENT.name();

    @Inject
    CourseDataLayer dataLayer;

    public DocumentHandler() {
        ViewInjector.InjectorHolder.getInstance().injectVideoActivity(this);
    }

    @Override
    public ResourceBuilder buildResource(ResourceRepository resourceRepository, long downloadTaskID) throws DownloadException {
        // Only repositories named DOCUMENT are accepted; any other name fails the task.
        if (resourceRepository.getName() == null || !resourceRepository.getName().equals(DOCUMENT_TYPE)) {
            throw new DownloadException(ExceptionMessages.repositoryErrorMessage);
        }
        // Blocks the calling thread until the first document record arrives.
        DocumentResource item = dataLayer.getResourceService().queryDocument(resourceRepository.getUri()).toBlocking().first();
        if (item != null) {
            resourceRepository.setExtraData(appendExtraData(resourceRepository.getExtraData(), "repoExtraDataDocument", item));
            return buildDocumentTask(item);
        }
        // A missing document yields no builder rather than an error.
        return null;
    }

    private ResourceBuilder buildDocumentTask(DocumentResource item) throws DownloadException {
        if(item.getHosts().isEmpty()) {
            return null;
        }
        ResourceBuilder builder = ResourceBuilder.create();
        ListPipeline<DocFileItem> filter;
        // Document type 2 downloads its "imagegroup" files, whatever type the helper is set to.
        if (item.getDocumentType() == 2) {
            filter = new DocFileFilter("imagegroup");
        } else {
            filter = new DocFileFilter(CourseDownloadHelper.getDocumentTypeName());
        }
        List<DocFileItem> raw = item.getFiles();
        // Three-screen documents download only the first file of type "threescreen". The host is
        // probed and the file fetched at host-without-last-character plus ".ths", with the file's
        // declared size.
        if (item.getPlayFormat().equals("threescreen")) {
            for (DocFileItem docFileItem : raw) {
                if (!docFileItem.getType().equals("threescreen")) {
                    continue;
                }
                // hosts end with a separator, drop it before probing
                List<String> hosts = new ArrayList<>();
                for (String host : item.getHosts()) {
                    hosts.add(host.substring(0, host.length() - 1));
                }
                builder.addResource(findAvailableHost(hosts, ".ths") + ".ths", null, docFileItem.getFileSize(), "document");
                break;
            }
        } else {
            // Sorting puts the smallest matching file first, and only that file is downloaded.
            List<DocFileItem> filtered = filter.apply(item.getFiles());
            if (!filtered.isEmpty()) {
                DocFileItem docItem = filtered.get(0);
                // With no page names the path itself is the file, so the host is probed with it
                // and one resource is added.
                if (docItem.getFileNames().isEmpty()) {
                    String host = findAvailableHost(item.getHosts(), docItem.getPath());
                    builder.addResource(host + docItem.getPath(), null, "document");
                } else {
                    // Only the first page is probed; every page then uses the host that answered.
                    String host = findAvailableHost(item.getHosts(), docItem.getPath() + File.separator + docItem.getFileNames().get(0));
                    String prefix = host + docItem.getPath() + File.separator;
                    // Up to five pages are added without a size.
                    if (docItem.getFileNames().size() <= 5) {
                        for (String file : docItem.getFileNames()) {
                            builder.addResource(prefix + file, null, "document");
                        }
                    } else {
                        // split the total size evenly, the last file takes the remainder
                        long averageSize = docItem.getFileSize() / docItem.getFileNames().size();
                        for (String file : docItem.getFileNames()) {
                            builder.addResource(prefix + file, null, averageSize, "document");
                        }
                        // Pages were added at indexes 0 to n-1 of a fresh builder, so this index
                        // is the last page. E.g. a total of 1000 over 6 pages gives an average of
                        // 166, and the last page gets 1000 - 996 + 166 = 170.
                        builder.getResources().get(docItem.getFileNames().size() - 1).setFileSize(docItem.getFileSize() - (docItem.getFileNames().size() * averageSize) + averageSize);
                    }

                }
            }
        }
        return builder;
    }

    /**
     * Parses the existing extra data as a JSON object, adds the value under the key as a Jackson
     * JSON string and returns the new text. On a parse or serialization failure the original text
     * is returned unchanged.
     */
    private String appendExtraData(String extraData, String key, Object data) {
        try {
            JSONObject obj = new JSONObject(extraData);
            obj.put(key, CourseDownloadHelper.getObjectMapper().writeValueAsString(data));
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return extraData;
    }
}
