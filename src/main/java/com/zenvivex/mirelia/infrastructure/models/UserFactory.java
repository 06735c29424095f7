/*
 * Lazily yields one of two data sources for a User, chosen by the id fixed at construction: 0
 * wraps the value from user.prefUtils in a flow, and any other id wraps the account model in a
 * ReadOnlyDataSource.
 */
package com.zenvivex.mirelia.infrastructure.models;

import flow.DataSourceHolder;
import flow.FlowFactory;
import flow.ReadOnlyDataSource;

import kotlin.jvm.functions.Function0;

public final class UserFactory implements Function0 {
   public final int id;
   public final User user;

   public UserFactory(User user, int id) {
      this.id = id;
      this.user = user;
   }

   @Override
   public final Object invoke() {
      switch(this.id) {
      case 0:
         return FlowFactory.from(this.user.prefUtils.getValue());
      default:
         // touches User's static state before reading the account model
         int stable = User.stable;
         DataSourceHolder holder = this.user.getAccountModel();
         return new ReadOnlyDataSource(holder);
      }
   }
}
