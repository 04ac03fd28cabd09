/*
 * Callback that receives an OeModel once it has been generated.
 */
package com.taldarex.seene.ndk;

public interface OeModelAsyncListener {

    void onGenerated(OeModel seene);

}
