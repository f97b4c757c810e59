/*
 * Declares the Room database for billing data, which holds eight entity tables at schema version
 * 2, and exposes abstract DAO accessors that Room's generated subclass implements.
 */
package com.dornelia.sharedkit.core.billing.internal.data.local;

import billingdata.AccountEntity;
import billingdata.AccountDao;
import billingdata.ProductDao;
import billingdata.ProductEntity;
import billingdata.PurchaseDao;
import billingdata.PurchaseEntity;
import billingdata.SubscriptionDao;
import billingdata.SubscriptionEntity;
import billingdata.ProductDetailEntity;
import billingdata.PurchaseItemEntity;
import billingdata.BillingEntity;
import billingdata.BillingRecordEntity;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * Changing any listed entity's schema requires raising the version, and exportSchema makes Room
 * write each version's schema to a JSON file.
 */
@Database(
        entities = { AccountEntity.class, ProductEntity.class, PurchaseEntity.class, SubscriptionEntity.class,ProductDetailEntity.class, PurchaseItemEntity.class, BillingEntity.class, BillingRecordEntity.class },
        version = 2,
        exportSchema = true
)
public abstract class CoreBillingDatabase extends RoomDatabase {
    // Room implements these accessors to return DAOs bound to this database instance.
    public abstract AccountDao accountDao();
    public abstract ProductDao productDao();
    public abstract SubscriptionDao subscriptionDao();
    public abstract PurchaseDao purchaseDao();
}
