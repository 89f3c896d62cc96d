/*
 * Holds a last article id; when invoked from a coroutine, it calls the fragment's getMoreArticle
 * with that id and the supplied scope.
 */
package com.zenvolix.xintai.module.home.main

import kotlinx.coroutines.CoroutineScope

internal class LoadMoreArticleAction(
    private val fragment: HomeXtFragment,
    private val lastId: Long
) {
    suspend fun invoke(scope: CoroutineScope) {
        fragment.getMoreArticle(lastId, scope)
    }
}
