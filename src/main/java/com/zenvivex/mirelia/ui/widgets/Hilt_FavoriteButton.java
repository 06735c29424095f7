/*
 * Base view for FavoriteButton that builds its Hilt component lazily and copies
 * FavoritesDataSource from the singleton component into the subclass field. The component manager
 * is created on the first generatedComponent call and reused afterwards. inject runs its body at
 * most once per instance, guarded by injected.
 */
package com.zenvivex.mirelia.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import widget.ViewEntryPoint;

import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

import app.injection.ViewComponentImpl;

import app.catalog.FavoritesDataSource;

public abstract class Hilt_FavoriteButton extends AppCompatImageButton implements GeneratedComponentManagerHolder {
   public ViewComponentManager componentManager;
   /**
    * Set before the lookup in inject, so a lookup that throws is not retried on a later call.
    */
   public boolean injected;

   @Override
   public final Object generatedComponent() {
      if (this.componentManager == null) {
         this.componentManager = new ViewComponentManager(this, false);
      }

      return this.componentManager.generatedComponent();
   }

   @Override
   public final ViewComponentManager componentManager() {
      // Called for its side effect of creating componentManager, so the value returned is never
      // null.
      generatedComponent();
      return this.componentManager;
   }

   public final void inject() {
      if (!this.injected) {
         this.injected = true;
         // The cast to FavoriteButton below throws ClassCastException if this instance is some
         // other subclass.
         ViewEntryPoint entryPoint = (ViewEntryPoint)this.generatedComponent();
         ((FavoriteButton)this).favoritesDataSource = (FavoritesDataSource)((ViewComponentImpl)entryPoint).singletonComponent.favoritesDataSourceProvider.get();
      }
   }

   public Hilt_FavoriteButton(Context context) {
      super(context);
   }

   public Hilt_FavoriteButton(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public Hilt_FavoriteButton(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }
}
