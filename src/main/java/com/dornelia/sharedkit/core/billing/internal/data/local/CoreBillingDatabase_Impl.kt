/*
 * Supplies the concrete database behind CoreBillingDatabase by giving Room an open delegate, an
 * invalidation tracker, a table-clearing routine, converter and auto-migration registries, and DAO
 * accessors. Each DAO accessor reads the value of a LazyValue holder that LazyFactory builds from
 * a DaoInitializer carrying this database and an index from 0 to 3. The same eight table names
 * appear, in the same order, in createInvalidationTracker and clearAllTables, so clearing and
 * change tracking cover one set of tables.
 */
package com.dornelia.sharedkit.core.billing.internal.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegateMarker
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import converters.ConverterList
import dao.AccountDao
import dao.CoreBillingOpenDelegate
import dao.DaoInitializer
import dao.ProductDao
import dao.PurchaseDao
import dao.SubscriptionDao
import holders.LazyValue
import lazyinit.LazyFactory
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "ConvertToStringTemplate", "LocalVariableName", "LocalVariableType",
    "RedundantVisibilityModifier")
class CoreBillingDatabase_Impl : CoreBillingDatabase() {
  /**
   * Each holder is created when the instance is built, and its DaoInitializer gets this database
   * plus a distinct index; the value is read only through the accessors at the end of the class.
   */
  val productDaoHolder: LazyValue = LazyFactory.create(DaoInitializer(this, 0))

  val purchaseDaoHolder: LazyValue = LazyFactory.create(DaoInitializer(this, 1))

  val entitlementDaoHolder: LazyValue = LazyFactory.create(DaoInitializer(this, 2))

  val refreshStateDaoHolder: LazyValue = LazyFactory.create(DaoInitializer(this, 3))

  protected override fun createOpenDelegate(): RoomOpenDelegateMarker {
    val _openDelegate: RoomOpenDelegateMarker = CoreBillingOpenDelegate(this)
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = LinkedHashMap()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Both maps stay empty, so the tracker watches only the eight listed tables directly; queries
    // on a table left out of this list would get no change notifications.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "billing_products",
        "billing_base_plans", "billing_offers", "billing_pricing_phases", "billing_purchases",
        "billing_entitlements", "billing_entitlement_refresh_state",
        "billing_entitlement_product_status")
  }

  public override fun clearAllTables() {
    // The false argument tells Room there are no foreign keys to handle while rows are deleted
    // from every listed table.
    super.performClear(false, "billing_products", "billing_base_plans", "billing_offers",
        "billing_pricing_phases", "billing_purchases", "billing_entitlements",
        "billing_entitlement_refresh_state", "billing_entitlement_product_status")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Every DAO type returned by an accessor below gets an entry, all set to ConverterList.NONE.
    _typeConvertersMap[AccountDao::class] = ConverterList.NONE
    _typeConvertersMap[PurchaseDao::class] = ConverterList.NONE
    _typeConvertersMap[ProductDao::class] = ConverterList.NONE
    _typeConvertersMap[SubscriptionDao::class] = ConverterList.NONE
    return _typeConvertersMap
  }

  /**
   * This hook and createAutoMigrations return fresh empty collections, so no spec classes are
   * required and no automatic migrations are added.
   */
  protected override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  protected override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor casts its holder's value to the DAO type; a value of any other type throws
   * ClassCastException here.
   */
  public override fun accountDao(): AccountDao = productDaoHolder.value as AccountDao

  public override fun productDao(): ProductDao = entitlementDaoHolder.value as ProductDao

  public override fun purchaseDao(): PurchaseDao = purchaseDaoHolder.value as PurchaseDao

  public override fun subscriptionDao(): SubscriptionDao = refreshStateDaoHolder.value as SubscriptionDao

  companion object {
    @JvmField
    val _VERSION: Int = 0
  }
}
