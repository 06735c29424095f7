/*
 * Collects flow values for MyBooksViewModel2 and keeps only those whose content type matches the
 * view model's. The kind chosen at construction picks the target: 0 feeds the favorites flow, 1
 * the viewed flow, 2 the remote flow, and any other value updates the page from a
 * FavoritesPageKey.
 */
package app.mybooks;

import app.catalog.FavoritesPageKey;
import dj.j_2;
import kotlin.Pair;
import kotlin.Unit;

public final class PairFilterCollector implements j_2
{
    /**
     * Fixed per instance. It decides both the expected value type (Pair or FavoritesPageKey) and
     * where a match goes.
     */
    public final int kind;
    public final MyBooksViewModel2 viewModel;
    
    public PairFilterCollector(final MyBooksViewModel2 viewModel, final int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }
    
    @Override
    public final Object emit(Object value, final gi.d_2 continuation) {
        switch (this.kind) {
            default: {
                final FavoritesPageKey favoritesPageKey = (FavoritesPageKey)value;
                // A key for a different product type is ignored. A match sets the page to the
                // key's total.
                if (favoritesPageKey.productType == this.viewModel.getType()) {
                    this.viewModel.setPage(favoritesPageKey.total);
                }
                return Unit.a;
            }
            case 2: {
                final Pair pair = (Pair)value;
                // Reference comparison: a pair whose b is not the same object as the view model's
                // type is dropped.
                if (pair.b != this.viewModel.getType()) {
                    return Unit.a;
                }
                value = this.viewModel.getMutableRemoteFlow().emit(pair.c, continuation);
                // If the target flow's emit suspends, the suspension marker is passed up so this
                // collector suspends too. Otherwise Unit is returned.
                if (value == hi.a_2.COROUTINE_SUSPENDED) {
                    return value;
                }
                return Unit.a;
            }
            case 1: {
                final Pair pair2 = (Pair)value;
                if (pair2.b != this.viewModel.getType()) {
                    return Unit.a;
                }
                value = this.viewModel.getMutableViewedFlow().emit(pair2.c, continuation);
                if (value == hi.a_2.COROUTINE_SUSPENDED) {
                    return value;
                }
                return Unit.a;
            }
            case 0: {
                final Pair pair3 = (Pair)value;
                if (pair3.b != this.viewModel.getType()) {
                    return Unit.a;
                }
                value = this.viewModel.getMutableFavoritesFlow().emit(pair3.c, continuation);
                if (value == hi.a_2.COROUTINE_SUSPENDED) {
                    return value;
                }
                return Unit.a;
            }
        }
    }
}
