// Stand-in for the host application's API (the host is not available here): converts between the storage format and the editor format. The conversions are functions the host may replace; by default both formats are the same. Only the members this project calls.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.renderer.RenderContext;

import java.util.function.BiFunction;

public class FormatConverter {

    private BiFunction<String, RenderContext, String> storageToEditor = (storage, context) -> storage;
    private BiFunction<String, RenderContext, String> editorToStorage = (editor, context) -> editor;

    public String convertToEditorFormat(String storageFormat, RenderContext renderContext) {
        return storageToEditor.apply(storageFormat, renderContext);
    }

    public String convertToStorageFormat(String editorFormat, RenderContext renderContext) {
        return editorToStorage.apply(editorFormat, renderContext);
    }

    public void setStorageToEditor(BiFunction<String, RenderContext, String> storageToEditor) {
        this.storageToEditor = storageToEditor;
    }

    public void setEditorToStorage(BiFunction<String, RenderContext, String> editorToStorage) {
        this.editorToStorage = editorToStorage;
    }
}
