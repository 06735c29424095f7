/*
 * Declares, with no members of its own, every interface the fragment-level component answers to.
 * These are the app's per-fragment and per-dialog injectors and entry points, spread over many
 * packages. Hilt's fragment component, its view-model factory entry point and its builder entry
 * point for views inside fragments are declared here as well. FragmentComponentImpl extends this
 * class and supplies the methods. Hilt-generated bases reach an inject method by casting the
 * component to the matching interface, so dropping an interface here makes that cast fail at run
 * time for the screens that use it.
 */
package app.injection;

import app.ads.PlayerEntryPoint;
import app.ui.author.FragmentEntryPoint;
import app.mybooks.ListFragmentEntryPoint;
import app.mybooks.SettingsFragmentEntryPoint;
import app.mybooks.DetailFragmentEntryPoint;
import app.mybooks.PlayerFragmentEntryPoint;
import app.noteworthy.InstallInEntryPoint;
import app.collection.CollectionFragmentEntryPoint;
import app.collection.ViewEntryPoint;
import app.chapters.ViewModelEntryPoint;
import app.login.ApiFragmentEntryPoint;
import app.login.UserFragmentEntryPoint;
import app.login.TrackFragmentEntryPoint;
import app.login.RepoFragmentEntryPoint;
import app.reader.ReaderEntryPoint;
import authorbooks.AuthorBooksEntryPoint;
import app.browse.CatalogFragmentEntryPoint;
import app.browse.GenreListFragmentEntryPoint;
import app.browse.GenreFragmentEntryPoint;
import app.ui.fragment.DownloadDialog_GeneratedInjector;
import app.ui.fragment.EnergySavingDialog_GeneratedInjector;
import app.ui.fragment.ResumePlaybackDialog_GeneratedInjector;
import app.ui.fragment.SubscriptionPurchaseDialog_GeneratedInjector;
import app.ui.fragment.TrialDialog_GeneratedInjector;
import app.ui.fragment.InstallInEntryPointOne;
import app.ui.fragment.InstallInEntryPointTwo;
import app.ui.fragment.InstallInEntryPointThree;
import search.EntryPointB;
import search.EntryPointD;
import search.EntryPointF;
import search.EntryPointQ;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Three interfaces share the simple name FragmentEntryPoint: the one from app.ui.author is
 * imported, and the app.ui.fragment and app.chapters ones are written out in full. A new interface
 * with a clashing name needs the same treatment.
 */
@SuppressWarnings("MissingClassJavadoc")
public abstract class FragmentComponentBase
    implements PlayerEntryPoint, AuthorBooksEntryPoint, FragmentEntryPoint,
        app.ui.fragment.FragmentEntryPoint, CatalogFragmentEntryPoint, GenreListFragmentEntryPoint,
        GenreFragmentEntryPoint,
        CollectionFragmentEntryPoint, ViewEntryPoint, DownloadDialog_GeneratedInjector,
        EnergySavingDialog_GeneratedInjector, ResumePlaybackDialog_GeneratedInjector,
        SubscriptionPurchaseDialog_GeneratedInjector, TrialDialog_GeneratedInjector,
        InstallInEntryPointOne, InstallInEntryPointTwo, InstallInEntryPointThree,
        ListFragmentEntryPoint,
        SettingsFragmentEntryPoint, DetailFragmentEntryPoint,
        PlayerFragmentEntryPoint, InstallInEntryPoint,
        app.chapters.FragmentEntryPoint, ViewModelEntryPoint, ApiFragmentEntryPoint, UserFragmentEntryPoint,
        TrackFragmentEntryPoint, RepoFragmentEntryPoint, ReaderEntryPoint, EntryPointB,
        EntryPointD, EntryPointF, EntryPointQ,
        FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint,
        ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
}
