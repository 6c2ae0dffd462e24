/*
 * Builds an image-type reader document for a linked document resource, then attaches a duration to
 * each page before reporting completion. setDocEventListener starts the document query, and
 * applyDocument turns the first image file into one VideoDocPage per file name. It stores the
 * result in the document field and then calls loadRelatedPages. That method's callback reads the
 * field, copies the relation durations onto the pages and calls onDocLoadingComplete. Either query
 * failing, or having no image file, ends in onDocLoadingFailed.
 */
package com.nd.hy.android.platform.course.view.player.video;

import android.util.Log;

import com.nd.hy.android.platform.course.data.model.DocFileItem;
import com.nd.hy.android.platform.course.data.model.DocRelation;
import com.nd.hy.android.platform.course.data.model.DocumentResource;
import com.nd.hy.android.platform.course.data.model.VideoDocRelation;
import com.nd.hy.android.platform.course.view.player.provider.ResourceProvider;
import com.nd.hy.android.reader.ReaderDelegate;
import com.nd.hy.android.reader.core.listener.DocLoadingListener;
import com.nd.hy.android.reader.core.model.Document;
import com.nd.hy.android.reader.core.model.Page;
import com.nd.hy.android.video.doc.model.VideoDocPage;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class DocumentLoader extends ReaderDelegate {

    String resourceId;
    ResourceProvider resourceProvider;
    /**
     * Set by applyDocument and read by applyRelations; it stays null until the first query
     * succeeds.
     */
    Document document;

    public DocumentLoader(ResourceProvider resourceProvider, String resourceId) {
        this.resourceId = resourceId;
        this.resourceProvider = resourceProvider;
    }

    @Override
    public void setDocEventListener(final DocLoadingListener docLoadingListener) {
        // Loading starts here, when the reader hands over its listener, and each call issues a
        // fresh query.
        docLoadingListener.onDocLoadingStart();
        resourceProvider.getDataLayer() //
                .getResourceService() //
                .queryDocument(resourceId) //
                .observeOn(AndroidSchedulers.mainThread()) // the reader's plugins take the pages in their views
                .subscribe(new Action1<DocumentResource>() {

                    @Override
                    public void call(DocumentResource documentResource) {
                        applyDocument(documentResource);
                    }

                    public void applyDocument(DocumentResource resource) {
                        Document document = new Document(resource.getTitle());
                        document.setId(resourceId);
                        document.setDocType(Document.Type.IMAGE);

                        List<DocFileItem> files = resource.getFiles();
                        DocFileItem imageRes = null;
                        // Only the first file whose type is "image" is used; any later image files
                        // are ignored.
                        for (int i = 0; i < files.size(); i++) {
                            if (files.get(i).getType().equals("image")) {
                                imageRes = files.get(i);
                                break;
                            }
                        }

                        // With no image file, the failure exception has no message and no relation
                        // query is made.
                        if (imageRes == null) {
                            docLoadingListener.onDocLoadingFailed(new Exception());
                            return;
                        }

                        document.setDocUri(resource.getHosts().get(0) //
                                + imageRes.getPath() //
                                + "/");

                        List<String> fileNames = imageRes.getFileNames();
                        for (int i = 0; i < fileNames.size(); i++) {
                            VideoDocPage page = new VideoDocPage();
                            page.setPageUrl(fileNames.get(i));
                            document.addPage(page);
                        }

                        // Must be stored before loadRelatedPages, whose callback reads this field
                        // rather than taking the document as an argument.
                        DocumentLoader.this.document = document;

                        loadRelatedPages(docLoadingListener);
                    }

                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    public void handleError(Throwable e) {
                        docLoadingListener.onDocLoadingFailed(new Exception(e));
                    }
                });

    }

    private void loadRelatedPages(final DocLoadingListener docLoadingListener) {
        // The relation query is keyed by the provider's platform resource id, not by the document
        // id held in resourceId.
        resourceProvider.getDataLayer() //
                .getResourceService() //
                .queryVideoRelatedDoc(resourceProvider.getPlatformResource() //
                        .getResourceId()) //
                .observeOn(AndroidSchedulers.mainThread()) //
                .subscribe(new Action1<VideoDocRelation>() {

                    @Override
                    public void call(VideoDocRelation videoDocRelation) {
                        applyRelations(videoDocRelation);
                    }

                    public void applyRelations(VideoDocRelation videoDocRelation) {
                        List<Page> pageList = document.getPageList();
                        List<DocRelation> docRelations = videoDocRelation.getRelations();

                        // Durations are copied by index only when the counts match. Otherwise
                        // every page gets Integer.MAX_VALUE, so 5 pages with 4 relations give five
                        // pages at MAX_VALUE. Completion is reported in both cases.
                        if (docRelations.size() == pageList.size()) {
                            int length = pageList.size(); 
                            for (int i = 0; i < length; i++) {
                                VideoDocPage page = (VideoDocPage) pageList.get(i);
                                page.setDuration(docRelations.get(i).getDuration());
                            }
                        } else {
                            Log.e("VideoDoc", "VideoDocRelation's size does not equal to document's size");
                            for (int i = 0; i < pageList.size(); i++) {
                                ((VideoDocPage) pageList.get(i)).setDuration(Integer.MAX_VALUE);
                            }
                        }
                        docLoadingListener.onDocLoadingComplete(document);
                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                        handleRelationError(throwable);
                    }

                    public void handleRelationError(Throwable e) {
                        // A failed relation query fails the whole load, even though the pages were
                        // already built.
                        docLoadingListener.onDocLoadingFailed(new Exception(e));
                    }
                });
    }
}
