package order;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Data of an order being taken or printed. Its inner classes are the rows: OrderItem (an item line with
 * quantities, prices, discounts and taxes), ItemUnit (a unit of measure of an item), CapQuota (a quantity
 * cap of an item for the route or customer), OrderLine (a printed line), UomEntry and ListEntry.
 * Callers use several names for one value (setItemQuantity / getQuantity / getQty ...): those accessors
 * share one field, so a value set under one name is read under the others.
 */
public class OrderData {





    public class OrderItem {

        private int actOrdQty = 0;
        private int actOrdQtyAlt = 0;
        private String activeFlag = "";
        private int actualQty = 0;
        private double additionalDiscount = 0;
        private double adjustedQty = 0;
        private double adjustedUnitPrice = 0;
        private int allocatedQty = 0;
        private double allowedQty = 0;
        private String altCode = "";
        private String altItemCode = "";
        private double altOrderValue = 0;
        private double alternateAmount = 0;
        private String alternateCode = "";
        private String alternateDescription = "";
        private int alternatePrice = 0;
        private String alternatePriceText = "";
        private double alternativeQty = 0;
        private String amountA = "";
        private String amountB = "";
        private String amountC = "";
        private String amountD = "";
        private String amountDisplay = "";
        private double amountInclTax = 0;
        private String amountText = "";
        private String amountTextB = "";
        private double amountValue = 0;
        private String atmQuantityText = "";
        private int available = 0;
        private int availableQty = 0;
        private int availableQuantity = 0;
        private double availableStock = 0;
        private String availableText = "";
        private int avgSales = 0;
        private double backAmount = 0;
        private String backCodes = "";
        private double backEntryQuantity = 0;
        private String backQtyString = "";
        private double backQuantity = 0;
        private String backQuantityText = "";
        private int backStock = 0;
        private double backStockQty = 0;
        private String backText = "";
        private double backTotal = 0;
        private double backValue = 0;
        private double balance = 0;
        private double balanceFreeQty = 0;
        private String balanceFreeQtyText = "";
        private String balanceQty = "";
        private double baseFactor = 0;
        private String basePack = "";
        private double basePrice = 0;
        private int baseQty = 0;
        private int baseQuantity = 0;
        private int baseTotal = 0;
        private String baseUnitCode = "";
        private String baseUnitQty = "";
        private double billedQuantity = 0;
        private int boldFlag = 0;
        private int bonusQuantity = 0;
        private String boxQty = "";
        private int branch = 0;
        private String breakdownText = "";
        private String buildToQty = "";
        private String buildToQtyDay = "";
        private String bulkUomFlag = "";
        private String buomFlag = "";
        private int capAchieved = 0;
        private String capCode = "";
        private double capLimit = 0;
        private int capQuota = 0;
        private String capQuotaId = "";
        private int capQuotaUsed = 0;
        private double capQuotaValue = 0;
        private int capUsed = 0;
        private double capValue = 0;
        private boolean caseBased = false;
        private int casePrice = 0;
        private int caseQuantity = 0;
        private int caseSize = 0;
        private String caseUomValue = "";
        private String category = "";
        private String categoryCode = "";
        private String categoryCodeC = "";
        private String categoryCodes = "";
        private int categoryId = 0;
        private String categoryValue = "";
        private double changeLimit = 0;
        private double chargeAmount = 0;
        private String codeDateFormat = "";
        private String codeValue = "";
        private String colorCode = "";
        private String colorCodes = "";
        private String comment = "";
        private int committedQty = 0;
        private double condDiscount = 0;
        private double conversionFactor = 0;
        private boolean conversionInverted = false;
        private double convertedPrice = 0;
        private String convertedQuantity = "";
        private double copiedQty = 0;
        private int cost = 0;
        private double costAmount = 0;
        private int costPrice = 0;
        private int countedQty = 0;
        private double creditAmount = 0;
        private int creditSalesQuantity = 0;
        private int csq = 0;
        private String currencyCode = "";
        private int customerCode = 0;
        private double damagePrice = 0;
        private String damageQty = "";
        private int damagedAmount = 0;
        private int damagedQty = 0;
        private int defaultPrice = 0;
        private int defaultUnit = 0;
        private int demandFreeQty = 0;
        private String demandFreeQtyText = "";
        private int demandQty = 0;
        private String demandQtyText = "";
        private double demandQuantity = 0;
        private String demandQuantityText = "";
        private double denominator = 0;
        private String descriptionAlt = "";
        private double discount = 0;
        private double discountAmount = 0;
        private String discountAmountText = "";
        private String discountPercent = "";
        private int discountQty = 0;
        private double discountRate = 0;
        private String discountText = "";
        private String discountValue = "";
        private double discountedPrice = 0;
        private String displayAmount = "";
        private String displayBack = "";
        private String displayEndCap = "";
        private String displayFlag = "";
        private String displayLocation;
        private String displayMarkers = "";
        private String displayPrice = "";
        private String displayQuantity = "";
        private String displayShelf = "";
        private int displayStock = 0;
        private String displayStore = "";
        private String displayText1 = "";
        private String displayText2 = "";
        private String displayText3 = "";
        private String displayText4 = "";
        private String displayTotal = "";
        private String displayUnit = "";
        private double distributedDiscount = 0;
        private String documentType = "";
        private String dozenQuantityText = "";
        private boolean duplicateFlag = false;
        private String eanNumber = "";
        private int editRestriction = 0;
        private boolean editable = false;
        private double endCapAmount = 0;
        private String endCapCodes = "";
        private double endCapEntryQuantity = 0;
        private String endCapLocation;
        private String endCapQtyString = "";
        private double endCapQuantity = 0;
        private String endCapQuantityText = "";
        private double endCapStockQty = 0;
        private String endCapText = "";
        private double endCapTotal = 0;
        private double endCapValue = 0;
        private int enteredQty = 0;
        private String enteredQtyText = "";
        private String enteredQuantity = "";
        private String enteredQuantityText = "";
        private int entryMode = 0;
        private int entryState = 0;
        private int entryStatus = 0;
        private double exchangeQty = 0;
        private double exciseTaxPerUnit = 0;
        private boolean excluded = false;
        private double extendedAmount = 0;
        private String extraText = "";
        private int fillQty = 0;
        private int firstSplitBaseQty = 0;
        private int firstSplitQty = 0;
        private String firstSplitText = "";
        private double fixedAmount = 0;
        private int fixedQty = 0;
        private int fixedQuantity = 0;
        private String fixedQuantityFlag = "";
        private int focType = 0;
        private boolean focused = false;
        private String formattedPrice = "";
        private int fourthSplitBaseQty = 0;
        private int fourthSplitQty = 0;
        private String fourthSplitText = "";
        private String freeGroupCode = "";
        private boolean freeGroupItem = false;
        private String freeItemGroup = "";
        private int freeItemStatus = 0;
        private double freeLimit = 0;
        private int freePrimaryQty = 0;
        private String freeQty = "";
        private String freeQtyText = "";
        private int freeQuantity = 0;
        private int freeSecondaryQty = 0;
        private int freeTertiaryQty = 0;
        private double frontAmount = 0;
        private int fulfillQuantity = 0;
        private int fulfillStatus = 0;
        private boolean fulfilled = false;
        private int fulfilledQty = 0;
        private boolean fullFill = false;
        private boolean fullFillHighlighted = false;
        private boolean fullFillItem = false;
        private double fullFillQty = 0;
        private String fullFillText = "";
        private double grossAmount = 0;
        private String groupCode = "";
        private String groupFlag = "";
        private int groupFreeQty = 0;
        private String groupHeader = "";
        private String groupId = "";
        private boolean groupItem = false;
        private String groupKey = "";
        private int groupQuantity = 0;
        private boolean hasNote = false;
        private boolean hasQuantity = false;
        private boolean hasRemark = false;
        private boolean hasStock = false;
        private double headerPromotionComponent = 0;
        private boolean held = false;
        private String hierarchyCode = "";
        private String highCategoryId = "";
        private int highCategoryMin = 0;
        private String highlight = "";
        private boolean included = false;
        private int inclusiveTaxPrice = 0;
        private int incrementQty = 0;
        private double initialQuantity = 0;
        private int inputMode = 0;
        private int invCheckFlag = 0;
        private String inventory = "";
        private int inventoryQuantity = 0;
        private double invoiceAmount = 0;
        private String isB2BProduct = "";
        private String isBaseUom = "";
        private String isBuom = "";
        private String isChanged = "";
        private int isFreeGood = 0;
        private String isPromoEnabled = "";
        private double itemAmount = 0;
        private String itemCode = "";
        private int itemCodeAlt = 0;
        private int itemCount = 0;
        private double itemDeposit = 0;
        private String itemDescription = "";
        private String itemDescriptionB = "";
        private double itemDiscount = 0;
        private double itemExciseTax = 0;
        private String itemGroup = "";
        private int itemId = 0;
        private int itemLocked = 0;
        private String itemNumber = "";
        private String itemOptions = "";
        private double itemPrice = 0;
        private double itemPriceValue = 0;
        private String itemQty = "0";
        private double itemQuantity = 0;
        private int itemStatus = 0;
        private double itemTaxAmount = 0;
        private double itemTotalPromotion = 0;
        private int itemTypeCode = 0;
        private int itemUnit = 0;
        private ArrayList<OrderData.ItemUnit> itemUnits = new ArrayList<>();
        private double itemValue = 0;
        private String itemWeight = "";
        private String key = "";
        private String kioskOrderQtyText = "";
        private double lagValue = 0;
        private int lastOrderQuantity = 0;
        private String lastSoldDate = "";
        private double ldtcQtyWrtUom = 0;
        private int limitQty = 0;
        private double limitValue = 0;
        private String lineAmountText = "";
        private double lineDiscount = 0;
        private int lineGroup = 0;
        private String lineNo = "";
        private int lineStatus = 0;
        private int lineTax = 0;
        private double lineTotal = 0;
        private String lineTotalText = "";
        private int lineType = 0;
        private int lineValueWithTax = 0;
        private int listPrice = 0;
        private boolean loaded = false;
        private int loadedEntryStatus = 0;
        private int loadedStockTotal = 0;
        private boolean locked = false;
        private int lockedFlag = 0;
        private int lostAmount = 0;
        private int lostQty = 0;
        private boolean lotTracked = false;
        private int mandatoryFlag = 0;
        private String manufactureCode = "";
        private int maxCapacity = 0;
        private int maxOrderQty = 0;
        private int maxQty = 0;
        private int maxStockQty = 0;
        private int maximum = 0;
        private int minOrderQty = 0;
        private int minQty = 0;
        private int minQuantity = 0;
        private int minimum = 0;
        private int minimumQuantity = 0;
        private double modalValue = 0;
        private boolean modified = false;
        private String moqText = "";
        private double moqValue = 0;
        private double mrp = 0;
        private String mrpDetails = "";
        private boolean mrpEnabled = false;
        private String mrpUom = "";
        private int mstckFlag = 0;
        private String multiCodes = "";
        private double netAmount = 0;
        private double netAmountValue = 0;
        private int netBase = 0;
        private int netQty = 0;
        private int netQuantity = 0;
        private double netUnitPrice = 0;
        private boolean newItem = false;
        private int noStockQty = 0;
        private boolean normApplied = false;
        private String normCode = "";
        private String normFlag = "";
        private String normGroup = "";
        private String normId = "";
        private int normQuantity = 0;
        private String note = "";
        private String noteText = "";
        private double numerator = 0;
        private boolean offerItem = false;
        private int offerQty = 0;
        private String oldestCode = "";
        private int onOrderQty = 0;
        private int oosStatus = 0;
        private double openingStock = 0;
        private String orderPoint = "";
        private String orderQtyDisplay = "";
        private int orderStatus = 0;
        private String orderTaken = "";
        private String orderUnit = "";
        private boolean ordered = false;
        private String orderedDisplayQuantity = "";
        private double orderedQty = 0;
        private String orderedText = "";
        private double originalDamagePrice = 0;
        private String originalDisplayQuantity = "";
        private double originalPrice = 0;
        private double originalReturnsPrice = 0;
        private double otherAmount = 0;
        private double otherCharge = 0;
        private boolean otherItem = false;
        private double otherQuantity = 0;
        private int otherStock = 0;
        private int outOfStockStatus = 0;
        private int overallQuantity = 0;
        private String overallQuantityText = "";
        private int packCost = 0;
        private int packPrice = 0;
        private int packQty = 0;
        private String packSize = "";
        private int packUnit = 0;
        private String packedDate = "";
        private int pendingQuantity = 0;
        private int pieceQuantity = 0;
        private String preOrderLabel = "";
        private int preOrderQty = 0;
        private double preOrderQuantity = 0;
        private String preOrderText = "";
        private double preSaleQuantity = 0;
        private boolean preSold = false;
        private boolean premium = false;
        private double presoldAmount = 0;
        private String previousOrderUnit = "";
        private int priceAdjustment = 0;
        private double priceAmount = 0;
        private int priceBasis = 0;
        private double priceChangeLimit = 0;
        private boolean priceChanged = false;
        private int priceChgIndicator = 0;
        private String priceCode = "";
        private int priceEditFlag = 0;
        private String priceLevel1 = "";
        private double priceLevel2 = 0;
        private double priceLevel3 = 0;
        private String priceLevel4 = "";
        private String priceLevel5 = "";
        private int priceQty = 0;
        private int priceRule = 0;
        private String priceText = "";
        private int priceType = 0;
        private String priceUnitCode = "";
        private String priceUom = "";
        private double priceValue = 0;
        private boolean priced = false;
        private int primaryQty = 0;
        private int priorityFlag = 0;
        private String priorityText = null;
        private double promo = 0;
        private int promoCode = 0;
        private int promoCount = 0;
        private String promoGroup = "";
        private String promoId = "";
        private int promoQty = 0;
        private boolean promotion = false;
        private int promotionCount = 0;
        private int promotionDiscount = 0;
        private String promotionId = "";
        private boolean promotionItem = false;
        private String promotionTypeCode;
        private int qtyAsStockFlag = 0;
        private String qtyBreakdown = "";
        private double qtyDisplay = 0;
        private boolean qtyLimited = false;
        private double qtyLoc1Case = 0;
        private double qtyLoc2Case = 0;
        private double qtyLoc3Case = 0;
        private double qtyValue = 0;
        private double qtyWrtUom = 0;
        private String quantityBreakdown = "";
        private int quantityCapped = 0;
        private int quantityOnHand = 0;
        private String quantityText = "";
        private String quantityTextB = "";
        private int quota = 0;
        private String quotaCode = "";
        private String quotaGroup = "";
        private double quotaLimit = 0;
        private int quotaUsed = 0;
        private String rank;
        private String rbCategoryId = "";
        private String reasonCode = "";
        private String reasonDescription = "";
        private String reasonIndex = "";
        private double rebate = 0;
        private boolean recalculated = false;
        private int recordType = 0;
        private int recordedPrice = 0;
        private double remainingLimit = 0;
        private double remainingOfferQty = 0;
        private String remainingOfferText = "";
        private double remainingQty = 0;
        private double remainingQuantity = 0;
        private String remainingQuantityText = "";
        private String remainingText = "";
        private String remarks = "";
        private int reorderLevel = 0;
        private int reorderQty = 0;
        private String requestedStock = "0";
        private int retailPrice = 0;
        private int returnAmount = 0;
        private String returnQty = "";
        private String returnType = "";
        private double returnsPrice = 0;
        private double roundedAmount = 0;
        private double roundedTotal = 0;
        private String routeCode = "";
        private String routeProductId = "";
        private int rowIndex = 0;
        private int rowState = 0;
        private int rowType = 0;
        private String rspText = "";
        private double rspValue = 0;
        private int safetyQty = 0;
        private int saleType = 0;
        private int salesQty = 0;
        private int salesRank = 0;
        private double schemeDiscount = 0;
        private double schemeValue = 0;
        private double scratchCardValue = 0;
        private double scratchValue = 0;
        private int secondSplitBaseQty = 0;
        private int secondSplitQty = 0;
        private String secondSplitText = "";
        private String secondaryCode = "";
        private String secondaryDozenText = "";
        private double secondaryEnteredQuantity = 0;
        private String secondaryEnteredText = "";
        private int secondaryPriceFlag = 0;
        private double secondaryQty = 0;
        private String secondaryQtyString = "";
        private String secondaryQtyText = "";
        private double secondaryQuantity = 0;
        private String secondaryQuantityText = "";
        private boolean selected = false;
        private int selectedIndex = 0;
        private int selectedPosition = 0;
        private String selectedUnitCode = "";
        private String sellFlag = "";
        private int sellingPrice = 0;
        private String sequence;
        private String sequenceNumber = "";
        private String sharedQtyText = "";
        private String shelfCodes = "";
        private double shelfEntryQuantity = 0;
        private String shelfLife = "";
        private String shelfLocation;
        private String shelfQtyString = "";
        private double shelfQuantity = 0;
        private String shelfQuantityText = "";
        private double shelfStockCase = 0;
        private double shelfStockQty = 0;
        private String shelfText = "";
        private double shelfTotal = 0;
        private double shelfValue = 0;
        private String shortDescription = "";
        private String shortItemCode = "";
        private String soNumber = "";
        private double soValue = 0;
        private int specialFlag = 0;
        private int spoiledAmount = 0;
        private int spoiledQty = 0;
        private double startingInventory = 0;
        private int status = 0;
        private int statusCode = 0;
        private int stockAllocated = 0;
        private double stockAmount = 0;
        private int stockBackorder = 0;
        private int stockBatch = 0;
        private int stockCheckType = 0;
        private int stockFlag = 0;
        private int stockFour = 0;
        private int stockInTransit = 0;
        private int stockLevel = 0;
        private double stockLimit = 0;
        private int stockLocation = 0;
        private int stockOnHand = 0;
        private int stockOnOrder = 0;
        private int stockOne = 0;
        private double stockQty = 0;
        private String stockQtyDisplay = "";
        private String stockQtyText = "";
        private int stockQuantity = 0;
        private int stockReference = 0;
        private int stockReserved = 0;
        private int stockSource = 0;
        private int stockStatus = 0;
        private int stockStatusCode = 0;
        private boolean stockTake = false;
        private int stockTakeCount = 0;
        private int stockTakeFlag = 0;
        private int stockTakenQty = 0;
        private String stockText = "";
        private int stockThree = 0;
        private double stockTotal = 0;
        private String stockTotalText = "";
        private int stockTwo = 0;
        private int stockType = 0;
        private String stockUnitCode = "";
        private double stockValue = 0;
        private double storeAmount = 0;
        private String storeCodes = "";
        private double storeEntryQuantity = 0;
        private String storeLocation;
        private String storeQtyString = "";
        private double storeQuantity = 0;
        private String storeQuantityText = "";
        private double storeStockQty = 0;
        private String storeText = "";
        private double storeTotal = 0;
        private double storeValue = 0;
        private String subCategoryCode = "";
        private double subtotal = 0;
        private double suggestedOrder = 0;
        private int surcharge = 0;
        private int systemQty = 0;
        private String tags = "";
        private double targetQty = 0;
        private double tax = 0;
        private double taxAmountValue = 0;
        private int taxCode = 0;
        private int taxGroupId = 0;
        private int taxId = 0;
        private int taxId1 = 0;
        private String taxLine = "";
        private int taxPerUnit = 0;
        private double taxPercentage = 0;
        private int tertiaryQty = 0;
        private String tertiaryQtyText = "";
        private int thirdSplitBaseQty = 0;
        private int thirdSplitQty = 0;
        private String thirdSplitText = "";
        private double threshold = 0;
        private boolean topSku = false;
        private double total = 0;
        private double totalAmount = 0;
        private double totalDiscount = 0;
        private String totalQtyString = "";
        private int totalQuantity = 0;
        private int totalQuota = 0;
        private double totalSplitQty = 0;
        private String totalSplitText = "";
        private double totalStockQty = 0;
        private String totalSupAmount = "0";
        private String totalText = "";
        private String transactionKey = "";
        private String transactionType = "";
        private int transmitIndicator = 0;
        private int trendFlag = 0;
        private int trendState = 0;
        private String trendText = "";
        private int unit = 0;
        private double unitAmount = 0;
        private int unitCharge = 0;
        private String unitCode = "";
        private String unitCodes = "";
        private int unitConversion = 0;
        private double unitCost = 0;
        private String unitCostText = "";
        private String unitData = "";
        private double unitExciseTax = 0;
        private double unitFactor = 0;
        private String unitId = "";
        private String unitLabel = "";
        private int unitMode = 0;
        private String unitName = "";
        private String unitPriceText = "";
        private String unitQty = "";
        private String unitQuantities = "";
        private int unitQuantity = 0;
        private double unitSchemeDiscount = 0;
        private int unitSize = 0;
        private int unitSurcharge = 0;
        private int unitTax = 0;
        private int unitTaxBase = 0;
        private String unitValues = "";
        private int unitVolume = 0;
        private ArrayList<OrderData.ItemUnit> units;
        private String unitsOfMeasure = "";
        private int unitsPerPack = 0;
        private int unservicedQty = 0;
        private double uomAmount = 0;
        private String uomCodes = "";
        private String uomDetails = "";
        private String uomFactors = "";
        private boolean uomFlag = false;
        private ArrayList<UomEntry> uomList = new ArrayList<>();
        private boolean uomLoaded = false;
        private String uomPattern = "";
        private int uomQty = 0;
        private double uomQuantity = 0;
        private String useAlternativeUom = "";
        private String useFixedConversion = "";
        private boolean useRatio = false;
        private double usedCapQuota = 0;
        private double usedQuota = 0;
        private double valueDiscount = 0;
        private String valueText = "";
        private double valueThreshold = 0;
        private double vatAmount = 0;
        private double vatPerUnit = 0;
        private double volume = 0;
        private int volumePerUnit = 0;
        private int weekAlt1 = 0;
        private int weekAlt2 = 0;
        private int weekAlt3 = 0;
        private int weekAlt4 = 0;
        private int weekAlt5 = 0;
        private int weekAlt6 = 0;
        private int weekAlt7 = 0;
        private int weekAlt8 = 0;
        private int weekRange = 0;
        private int weekValue1 = 0;
        private int weekValue2 = 0;
        private int weekValue3 = 0;
        private int weekValue4 = 0;
        private int weekValue5 = 0;
        private int weekValue6 = 0;
        private int weekValue7 = 0;
        private int weekValue8 = 0;
        private double weight = 0;
        private String weightFlag = "";
        private String weightItem = "";
        private String weightText = "";
        private String weightedFlag = "";

        public int getActOrdQty() {
            return actOrdQty;
        }

        public int getActOrdQtyAlt() {
            return actOrdQtyAlt;
        }

        public String getActiveFlag() {
            return activeFlag;
        }

        public int getActualQty() {
            return actualQty;
        }

        public double getAdditionalDiscount() {
            return additionalDiscount;
        }

        public double getAdjustedUnitPrice() {
            return adjustedUnitPrice;
        }

        public String getAltCode() {
            return altCode;
        }

        public String getAltItemCode() {
            return altItemCode;
        }

        public String getAltItemDescription() {
            return alternateDescription;
        }

        public double getAltOrderValue() {
            return altOrderValue;
        }

        public double getAltQuantity() {
            return alternativeQty;
        }

        public double getAlternateAmount() {
            return alternateAmount;
        }

        public String getAlternateCode() {
            return alternateCode;
        }

        public String getAlternateDescription() {
            return alternateDescription;
        }

        // what the search reads beside the code and barcode: the one description field that every loader's name for it
        // (AlternateDescription, AltItemDescription, DescriptionB, ItemDescriptionA, ItemDescriptionAlt, LocalizedDescription) holds
        public String getAlternateName() {
            return alternateDescription;
        }

        public int getAlternatePrice() {
            return alternatePrice;
        }

        public double getAlternativeQty() {
            return alternativeQty;
        }

        /** The line's amount before tax: its net amount, as getLineAmount. */
        public double getAmount() {
            return netAmount;
        }

        public double getAmountValue() {
            return amountValue;
        }

        public double getAmountWithVat() {
            return amountInclTax;
        }

        public String getAtmQuantityText() {
            return atmQuantityText.isEmpty() ? getQuantityText() : atmQuantityText;
        }

        public int getAvailable() {
            return available;
        }

        public int getAvailableQty() {
            return availableQty;
        }

        public int getAvailableQuantity() {
            return availableQuantity;
        }

        public int getAvgSales() {
            return avgSales;
        }

        public double getBackAmount() {
            return backAmount;
        }

        public String getBackCodes() {
            return backCodes;
        }

        public String getBackQtyString() {
            return backQtyString;
        }

        public double getBackQuantity() {
            return backQuantity;
        }

        public String getBackQuantityText() {
            return backQuantityText;
        }

        public int getBackStock() {
            return backStock;
        }

        public double getBackStockQty() {
            return backStockQty;
        }

        public String getBackText() {
            return backText;
        }

        public double getBackTotal() {
            return backTotal;
        }

        public String getBarcode() {
            return eanNumber;
        }

        /** The line's amount before discounts: its gross amount (billed quantity x price, as updateOrderQuantities sets it). */
        public double getBaseAmount() {
            return grossAmount;
        }

        public double getBaseFactor() {
            return baseFactor;
        }

        public String getBasePack() {
            return basePack;
        }

        public double getBasePrice() {
            return basePrice;
        }

        public int getBaseQty() {
            return baseQty;
        }

        public int getBaseQuantity() {
            return baseQuantity;
        }

        public int getBaseTotal() {
            return baseTotal;
        }

        public String getBaseUnitCode() {
            return baseUnitCode;
        }

        public double getBilledQuantity() {
            return billedQuantity;
        }

        public int getBoldFlag() {
            return boldFlag;
        }

        public int getBonusQuantity() {
            return bonusQuantity;
        }

        public int getCapAchieved() {
            return capAchieved;
        }

        public String getCapCode() {
            return capCode;
        }

        public double getCapLimit() {
            return capLimit;
        }

        public int getCapQuota() {
            return capQuota;
        }

        public String getCapQuotaId() {
            return capQuotaId;
        }

        public int getCapQuotaUsed() {
            return capQuotaUsed;
        }

        public double getCapQuotaValue() {
            return capQuotaValue;
        }

        public int getCapUsed() {
            return capUsed;
        }

        public double getCapValue() {
            return capValue;
        }

        public int getCasePrice() {
            return casePrice;
        }

        public int getCaseQuantity() {
            return caseQuantity;
        }

        public int getCaseSize() {
            return caseSize;
        }

        public String getCategory() {
            return category;
        }

        public String getCategoryCode() {
            return categoryCode;
        }

        public String getCategoryCodes() {
            return categoryCodes;
        }

        public double getChangeLimit() {
            return changeLimit;
        }

        public double getChargeAmount() {
            return chargeAmount;
        }

        public String getCode() {
            return itemCode;
        }

        public String getColorCode() {
            return colorCode;
        }

        public String getColorCodes() {
            return colorCodes;
        }

        public int getCommittedQty() {
            return committedQty;
        }

        public double getConversionFactor() {
            return conversionFactor;
        }

        public double getConvertedPrice() {
            return convertedPrice;
        }

        public int getCost() {
            return cost;
        }

        public double getCostAmount() {
            return costAmount;
        }

        public int getCountedQty() {
            return countedQty;
        }

        public int getCreditSalesQuantity() {
            return creditSalesQuantity;
        }

        public int getCsq() {
            return csq;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public int getCustomerCode() {
            return customerCode;
        }

        public double getDamagePrice() {
            return damagePrice;
        }

        public String getDamageQty() {
            return damageQty;
        }

        public int getDamagedQty() {
            return damagedQty;
        }

        public int getDefaultPrice() {
            return defaultPrice;
        }

        public int getDefaultUnit() {
            return defaultUnit;
        }

        public int getDemandQty() {
            return demandQty;
        }

        public String getDemandQtyText() {
            return demandQtyText;
        }

        public double getDemandQuantity() {
            return demandQuantity;
        }

        public String getDemandQuantityText() {
            return demandQuantityText;
        }

        public double getDenominator() {
            return denominator;
        }

        public double getDeposit() {
            return itemDeposit;
        }

        public String getDescription() {
            return itemDescription;
        }

        public String getDescriptionAlt() {
            return descriptionAlt;
        }

        // the second-language description (the invoice's name for the alternate description, which the search reads)
        public String getDescriptionB() {
            return alternateDescription;
        }

        public String getDetail() {
            return displayQuantity;
        }

        public double getDiscount() {
            return discount;
        }

        public double getDiscountAmount() {
            return discountAmount;
        }

        public double getDiscountPerUnit() {
            return itemTotalPromotion;
        }

        public int getDiscountQty() {
            return discountQty;
        }

        public double getDiscountRate() {
            return discountRate;
        }

        public double getDiscountedPrice() {
            return discountedPrice;
        }

        public String getDisplayBack() {
            return displayBack;
        }

        public String getDisplayEndCap() {
            return displayEndCap;
        }

        public String getDisplayFlag() {
            return displayFlag;
        }

        public String getDisplayLocation() {
            return displayLocation;
        }

        public String getDisplayQty() {
            return displayQuantity;
        }

        public String getDisplayQuantity() {
            return displayQuantity;
        }

        public String getDisplayShelf() {
            return displayShelf;
        }

        public int getDisplayStock() {
            return displayStock;
        }

        public String getDisplayStore() {
            return displayStore;
        }

        public String getDisplayText() {
            return displayQuantity;
        }

        public String getDisplayTotal() {
            return displayTotal;
        }

        public double getDistributedDiscount() {
            return distributedDiscount;
        }

        public String getDozenQtyString() {
            return weightText;
        }

        public String getDozenQuantityText() {
            return dozenQuantityText;
        }

        public String getEan() {
            return eanNumber;
        }

        public String getEanNumber() {
            return eanNumber;
        }

        public int getEditRestriction() {
            return editRestriction;
        }

        public double getEndCapAmount() {
            return endCapAmount;
        }

        public String getEndCapCodes() {
            return endCapCodes;
        }

        public String getEndCapLocation() {
            return endCapLocation;
        }

        public String getEndCapQtyString() {
            return endCapQtyString;
        }

        public double getEndCapQuantity() {
            return endCapQuantity;
        }

        public String getEndCapQuantityText() {
            return endCapQuantityText;
        }

        public double getEndCapStockQty() {
            return endCapStockQty;
        }

        public String getEndCapText() {
            return endCapText;
        }

        public double getEndCapTotal() {
            return endCapTotal;
        }

        public int getEnteredQty() {
            return enteredQty;
        }

        public int getEntryMode() {
            return entryMode;
        }

        public double getExchangeQty() {
            return exchangeQty;
        }

        public double getExciseAmount() {
            return itemExciseTax;
        }

        public double getExciseTax() {
            return itemExciseTax;
        }

        public double getExciseTaxPerUnit() {
            return exciseTaxPerUnit;
        }

        public String getExtraText() {
            return extraText;
        }

        public int getFirstSplitQty() {
            return firstSplitQty;
        }

        public double getFixedAmount() {
            return fixedAmount;
        }

        public int getFixedQty() {
            return fixedQty;
        }

        public int getFixedQuantity() {
            return fixedQuantity;
        }

        public String getFixedQuantityFlag() {
            return fixedQuantityFlag;
        }

        public int getFocFlag() {
            return isFreeGood;
        }

        public int getFocType() {
            return focType;
        }

        public int getFourthSplitQty() {
            return fourthSplitQty;
        }

        public int getFreeFlag() {
            return isFreeGood;
        }

        public int getFreeGood() {
            return isFreeGood;
        }

        public int getFreeGoodFlag() {
            return isFreeGood;
        }

        public String getFreeGroupCode() {
            return freeGroupCode;
        }

        public String getFreeItemGroup() {
            return freeItemGroup;
        }

        public double getFreeLimit() {
            return freeLimit;
        }

        public String getFreeQty() {
            return freeQty;
        }

        public int getFreeQuantity() {
            return freeQuantity;
        }

        public double getFrontAmount() {
            return frontAmount;
        }

        public double getFullFillQty() {
            return fullFillQty;
        }

        public String getFullFillText() {
            return fullFillText;
        }

        public double getGrossAmount() {
            return grossAmount;
        }

        public double getGrossValue() {
            return grossAmount;
        }

        public String getGroupCode() {
            return groupCode;
        }

        public String getGroupFlag() {
            return groupFlag;
        }

        public int getGroupFreeQty() {
            return groupFreeQty;
        }

        public String getGroupHeader() {
            return groupHeader;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getGroupKey() {
            return groupKey;
        }

        public int getGroupQuantity() {
            return groupQuantity;
        }

        public String getHierarchyCode() {
            return hierarchyCode;
        }

        public String getHighCategoryId() {
            return highCategoryId;
        }

        public int getHighCategoryMin() {
            return highCategoryMin;
        }

        public String getHighlight() {
            return highlight;
        }

        public int getInclusiveTaxPrice() {
            return inclusiveTaxPrice;
        }

        public int getInputMode() {
            return inputMode;
        }

        public int getInvCheckFlag() {
            return invCheckFlag;
        }

        public int getInventoryQuantity() {
            return inventoryQuantity;
        }

        public double getInvoiceAmount() {
            return invoiceAmount;
        }

        public String getIsBuom() {
            return isBuom;
        }

        public int getIsFreeGood() {
            return isFreeGood;
        }

        public String getIsPromoEnabled() {
            return isPromoEnabled;
        }

        public String getItemCode() {
            return itemCode;
        }

        public int getItemCodeAlt() {
            return itemCodeAlt;
        }

        public double getItemDeposit() {
            return itemDeposit;
        }

        public String getItemDescription() {
            return itemDescription;
        }

        public String getItemDescriptionA() {
            return alternateDescription;
        }

        public String getItemDescriptionAlt() {
            return alternateDescription;
        }

        public String getItemDescriptionB() {
            return itemDescriptionB;
        }

        public double getItemExciseTax() {
            return itemExciseTax;
        }

        public String getItemGroup() {
            return itemGroup;
        }

        public int getItemId() {
            return itemId;
        }

        /** The item's key: its item number (the loaders set no other). */
        public String getItemKey() {
            return itemNumber;
        }

        public int getItemLocked() {
            return itemLocked;
        }

        public String getItemName() {
            return itemDescription;
        }

        public String getItemNo() {
            return itemNumber;
        }

        public String getItemNumber() {
            return itemNumber;
        }

        public String getItemOptions() {
            return itemOptions;
        }

        public double getItemPrice() {
            return itemPrice;
        }

        public double getItemPriceValue() {
            return itemPriceValue;
        }

        public String getItemQty() {
            return itemQty;
        }

        public double getItemQuantity() {
            return itemQuantity;
        }

        public int getItemStatus() {
            return itemStatus;
        }

        public double getItemTaxAmount() {
            return itemTaxAmount;
        }

        public double getItemTotalPromotion() {
            return itemTotalPromotion;
        }

        public String getItemTransactionType() {
            return transactionType;
        }

        public String getItemType() {
            return transactionType;
        }

        public int getItemUnit() {
            return itemUnit;
        }

        public ArrayList<OrderData.ItemUnit> getItemUnits() {
            return itemUnits;
        }

        public double getItemValue() {
            return itemValue;
        }

        public String getKey() {
            return key;
        }

        public String getKioskOrderQtyText() {
            return kioskOrderQtyText;
        }

        public double getLagValue() {
            return lagValue;
        }

        public int getLastOrderQuantity() {
            return lastOrderQuantity;
        }

        public int getLimitQty() {
            return limitQty;
        }

        public double getLimitValue() {
            return limitValue;
        }

        /** The line's amount: its net amount (billed quantity x (price - discount + surcharge)). */
        public double getLineAmount() {
            return netAmount;
        }

        public double getLineDiscount() {
            return lineDiscount;
        }

        public String getLineNo() {
            return lineNo;
        }

        public int getLineTax() {
            return lineTax;
        }

        public double getLineTotal() {
            return lineTotal;
        }

        public int getLineType() {
            return lineType;
        }

        public void setLineType(int value) {
            this.lineType = value;
        }

        /** The line's value before tax: its net amount, as getLineAmount. */
        public double getLineValue() {
            return netAmount;
        }

        public int getLineValueWithTax() {
            return lineValueWithTax;
        }

        public int getListPrice() {
            return listPrice;
        }

        public String getLocalizedDescription() {
            return alternateDescription;
        }

        public int getLockedFlag() {
            return lockedFlag;
        }

        public int getLostQty() {
            return lostQty;
        }

        public int getMandatoryFlag() {
            return mandatoryFlag;
        }

        public String getManufactureCode() {
            return manufactureCode;
        }

        public int getMaxCapacity() {
            return maxCapacity;
        }

        public int getMaxQty() {
            return maxQty;
        }

        public int getMaxStockQty() {
            return maxStockQty;
        }

        public int getMinQty() {
            return minQty;
        }

        public int getMinQuantity() {
            return minQuantity;
        }

        public int getMinimumQuantity() {
            return minimumQuantity;
        }

        public double getModalValue() {
            return modalValue;
        }

        public String getMoqText() {
            return moqText;
        }

        public double getMoqValue() {
            return moqValue;
        }

        public double getMrp() {
            return mrp;
        }

        public String getMrpDetails() {
            return mrpDetails;
        }

        public String getMrpUom() {
            return mrpUom;
        }

        public int getMstckFlag() {
            return mstckFlag;
        }

        public String getMultiCodes() {
            return multiCodes;
        }

        public double getNetAmount() {
            return netAmount;
        }

        public int getNetBase() {
            return netBase;
        }

        public double getNetPrice() {
            return netAmount;
        }

        public int getNetQty() {
            return netQty;
        }

        public int getNetQuantity() {
            return netQuantity;
        }

        public double getNetUnitPrice() {
            return netUnitPrice;
        }

        public double getNetValue() {
            return netAmount;
        }

        public int getNoStockQty() {
            return noStockQty;
        }

        public String getNormCode() {
            return normCode;
        }

        public String getNormFlag() {
            return normFlag;
        }

        public String getNormGroup() {
            return normGroup;
        }

        public String getNormId() {
            return normId;
        }

        /** "1" for an item that getNormsDataList found in a norm (normApplied). */
        public String getNormItemFlag() {
            return normApplied ? "1" : "0";
        }

        public int getNormQuantity() {
            return normQuantity;
        }

        public String getNote() {
            return note;
        }

        public double getNumerator() {
            return numerator;
        }

        public int getOfferQty() {
            return offerQty;
        }

        public String getOldestCode() {
            return oldestCode;
        }

        /** The line's quantity (the invoice row binds it once and marks the row taken while it is above 0). */
        public double getOnHandQty() {
            return getQty();
        }

        public int getOosStatus() {
            return oosStatus;
        }

        /** The line's value before tax shown on its row: its net amount, as getLineAmount. */
        public double getOrderAmount() {
            return netAmount;
        }

        /** The line's quantity in base units, as getQuantity. */
        public int getOrderQty() {
            return (int) Math.round(itemQuantity);
        }

        /** The order's keyed text, one part a unit ("2/3"), as getItemQty. */
        public String getOrderQtyText() {
            return itemQty;
        }

        public double getOrderQuantity() {
            return itemQuantity;
        }

        public int getOrderStatus() {
            return orderStatus;
        }

        public String getOrderTaken() {
            return orderTaken;
        }

        /** The line's value before tax shown on its row: its net amount, as getLineAmount. */
        public double getOrderValue() {
            return netAmount;
        }

        public double getOrderedQty() {
            return orderedQty;
        }

        public double getOrderedQuantity() {
            return itemQuantity;
        }

        public String getOrderedText() {
            return orderedText;
        }

        public double getOriginalDamagePrice() {
            return originalDamagePrice;
        }

        public double getOriginalPrice() {
            return originalPrice;
        }

        public double getOriginalReturnsPrice() {
            return originalReturnsPrice;
        }

        public double getOtherAmount() {
            return otherAmount;
        }

        public int getOtherStock() {
            return otherStock;
        }

        public int getOutOfStockStatus() {
            return outOfStockStatus;
        }

        public int getPackPrice() {
            return packPrice;
        }

        public int getPackQty() {
            return packQty;
        }

        public String getPackSize() {
            return packSize;
        }

        public String getPackedDate() {
            return packedDate;
        }

        public int getPendingQuantity() {
            return pendingQuantity;
        }

        public int getPieceQuantity() {
            return pieceQuantity;
        }

        public String getPreOrderLabel() {
            return preOrderLabel;
        }

        public int getPreOrderQty() {
            return preOrderQty;
        }

        public double getPreOrderQuantity() {
            return preOrderQuantity;
        }

        public double getPresoldAmount() {
            return presoldAmount;
        }

        public double getPrice() {
            return itemPrice;
        }

        public int getPriceAdjustment() {
            return priceAdjustment;
        }

        public double getPriceAmount() {
            return priceAmount;
        }

        public int getPriceBasis() {
            return priceBasis;
        }

        public double getPriceChangeLimit() {
            return priceChangeLimit;
        }

        public int getPriceChgIndicator() {
            return priceChgIndicator;
        }

        public String getPriceCode() {
            return priceCode;
        }

        public int getPriceEditFlag() {
            return priceEditFlag;
        }

        public double getPriceLevel2() {
            return priceLevel2;
        }

        public double getPriceLevel3() {
            return priceLevel3;
        }

        public int getPriceQty() {
            return priceQty;
        }

        public int getPriceRule() {
            return priceRule;
        }

        public String getPriceText() {
            return priceText;
        }

        public int getPriceType() {
            return priceType;
        }

        public String getPriceUnitCode() {
            return priceUnitCode;
        }

        public double getPriceValue() {
            return priceValue;
        }

        public int getPriorityFlag() {
            return priorityFlag;
        }

        public String getPriorityText() {
            return priorityText;
        }

        public String getProductCode() {
            return itemCode;
        }

        public String getProductDescription() {
            return itemDescription;
        }

        /** The line's unit price, which the V2 invoice summary shows as its unit price. */
        public double getPromoAmount() {
            return itemPrice;
        }

        public int getPromoCode() {
            return promoCode;
        }

        public int getPromoCount() {
            return promoCount;
        }

        public String getPromoFlag() {
            return isPromoEnabled;
        }

        public String getPromoGroup() {
            return promoGroup;
        }

        public String getPromoId() {
            return promoId;
        }

        public int getPromoQty() {
            return promoQty;
        }

        public int getPromotionCount() {
            return promotionCount;
        }

        public String getPromotionFlag() {
            return isPromoEnabled;
        }

        public String getPromotionTypeCode() {
            return promotionTypeCode;
        }

        public double getQty() {
            return itemQuantity;
        }

        public int getQtyAsStockFlag() {
            return qtyAsStockFlag;
        }

        public double getQtyLoc1() {
            return qtyLoc1Case;
        }

        public double getQtyLoc1Case() {
            return qtyLoc1Case;
        }

        public double getQtyLoc2() {
            return qtyLoc2Case;
        }

        public double getQtyLoc2Case() {
            return qtyLoc2Case;
        }

        public double getQtyLoc3() {
            return qtyLoc3Case;
        }

        public double getQtyLoc3Case() {
            return qtyLoc3Case;
        }

        public String getQtyString() {
            return displayQuantity;
        }

        /** The line's keyed text, one part a unit, as getQuantityText. */
        public String getQtyText() {
            return quantityText;
        }

        public double getQtyValue() {
            return qtyValue;
        }

        public int getQuantity() {
            return (int) Math.round(itemQuantity);
        }

        public int getQuantityOnHand() {
            return quantityOnHand;
        }

        public String getQuantityText() {
            // untouched: one "0" a unit ("0/0"), as resetDisplayQty sets the display quantity
            if ((quantityText == null || quantityText.isEmpty()) && units != null && !units.isEmpty()) {
                return String.join("/", java.util.Collections.nCopies(units.size(), "0"));
            }
            return quantityText;
        }

        public double getQuantityValue() {
            return itemQuantity;
        }

        public String getQuantityWithPack() {
            return displayQuantity;
        }

        public int getQuota() {
            return quota;
        }

        public String getQuotaCode() {
            return quotaCode;
        }

        public String getQuotaGroup() {
            return quotaGroup;
        }

        public double getQuotaLimit() {
            return quotaLimit;
        }

        public int getQuotaUsed() {
            return quotaUsed;
        }

        public String getRank() {
            return rank;
        }

        /** The item's unit rate: its price (the price list reads it). */
        public double getRate() {
            return itemPrice;
        }

        public String getReasonCode() {
            return reasonCode;
        }

        public int getRecordType() {
            return recordType;
        }

        public String getRemarks() {
            return remarks;
        }

        public String getRequestedStock() {
            return requestedStock;
        }

        public int getRetailPrice() {
            return retailPrice;
        }

        public String getReturnQty() {
            return returnQty;
        }

        public double getReturnsPrice() {
            return returnsPrice;
        }

        public String getRouteCode() {
            return routeCode;
        }

        public String getRouteProductId() {
            return routeProductId;
        }

        public int getRowType() {
            return rowType;
        }

        public String getRspText() {
            return rspText;
        }

        public double getRspValue() {
            return rspValue;
        }

        public int getSaleType() {
            return saleType;
        }

        public String getSalesHistoryKey() {
            return itemNumber;
        }

        public int getSalesQty() {
            return salesQty;
        }

        public double getSchemeValue() {
            return schemeValue;
        }

        public double getScratchCardValue() {
            return scratchCardValue;
        }

        public double getScratchValue() {
            return scratchValue;
        }

        public int getSecondSplitQty() {
            return secondSplitQty;
        }

        public String getSecondaryCode() {
            return secondaryCode;
        }

        public String getSecondaryDozenText() {
            return secondaryDozenText;
        }

        public int getSecondaryPriceFlag() {
            return secondaryPriceFlag;
        }

        public String getSecondaryQtyString() {
            return secondaryQtyString;
        }

        public double getSecondaryQuantity() {
            return secondaryQuantity;
        }

        public String getSecondaryQuantityText() {
            return secondaryQuantityText;
        }

        public String getSelectedUnitCode() {
            return selectedUnitCode;
        }

        public String getSellFlag() {
            return sellFlag;
        }

        public int getSellingPrice() {
            return sellingPrice;
        }

        public String getSequence() {
            return sequence;
        }

        public String getSequenceNumber() {
            return sequenceNumber;
        }

        public String getSharedQtyText() {
            return sharedQtyText;
        }

        public String getShelfCodes() {
            return shelfCodes;
        }

        public String getShelfLocation() {
            return shelfLocation;
        }

        public String getShelfQtyString() {
            return shelfQtyString;
        }

        public double getShelfQuantity() {
            return shelfQuantity;
        }

        public String getShelfQuantityText() {
            return shelfQuantityText;
        }

        public double getShelfStock() {
            return shelfStockCase;
        }

        public double getShelfStockCase() {
            return shelfStockCase;
        }

        public double getShelfStockQty() {
            return shelfStockQty;
        }

        public String getShelfText() {
            return shelfText;
        }

        public double getShelfTotal() {
            return shelfTotal;
        }

        public String getShortDescription() {
            return shortDescription;
        }

        public String getShortItemCode() {
            return shortItemCode;
        }

        public String getShortName() {
            return shortDescription;
        }

        public String getSoNumber() {
            return soNumber;
        }

        public double getSoValue() {
            return soValue;
        }

        public int getSpecialFlag() {
            return specialFlag;
        }

        public int getSpoiledQty() {
            return spoiledQty;
        }

        public int getStatus() {
            return status;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public int getStockAllocated() {
            return stockAllocated;
        }

        public int getStockBackorder() {
            return stockBackorder;
        }

        public int getStockCheckType() {
            return stockCheckType;
        }

        public int getStockFlag() {
            return stockFlag;
        }

        public int getStockFour() {
            return stockFour;
        }

        public int getStockInTransit() {
            return stockInTransit;
        }

        public int getStockLevel() {
            return stockLevel;
        }

        public double getStockLimit() {
            return stockLimit;
        }

        public int getStockOnHand() {
            return stockOnHand;
        }

        public int getStockOnOrder() {
            return stockOnOrder;
        }

        public int getStockOne() {
            return stockOne;
        }

        public double getStockQty() {
            return stockQty;
        }

        public int getStockReserved() {
            return stockReserved;
        }

        public int getStockStatus() {
            return stockStatus;
        }

        public int getStockStatusCode() {
            return stockStatusCode;
        }

        public String getStockText() {
            return stockText;
        }

        public int getStockThree() {
            return stockThree;
        }

        public double getStockTotal() {
            return stockTotal;
        }

        public int getStockTwo() {
            return stockTwo;
        }

        public double getStoreAmount() {
            return storeAmount;
        }

        public String getStoreCodes() {
            return storeCodes;
        }

        public String getStoreLocation() {
            return storeLocation;
        }

        public String getStoreQtyString() {
            return storeQtyString;
        }

        public double getStoreQuantity() {
            return storeQuantity;
        }

        public String getStoreQuantityText() {
            return storeQuantityText;
        }

        public double getStoreStockQty() {
            return storeStockQty;
        }

        public String getStoreText() {
            return storeText;
        }

        public double getStoreTotal() {
            return storeTotal;
        }

        public String getSubCategoryCode() {
            return subCategoryCode;
        }

        /** The suggested quantity of the line: the loaded SuggestedOrder (setSuggestedOrder), or as set. */
        public double getSuggestedQty() {
            return suggestedOrder;
        }

        public int getSuggestedQuantity() {
            return (int) Math.round(suggestedOrder);
        }

        public int getSurcharge() {
            return surcharge;
        }

        public int getSystemQty() {
            return systemQty;
        }

        public String getTags() {
            return tags;
        }

        public double getTargetQty() {
            return targetQty;
        }

        public double getTax() {
            return tax;
        }

        public double getTaxAmount() {
            return itemTaxAmount;
        }

        public double getTaxAmount1() {
            return itemTaxAmount;
        }

        public int getTaxCode() {
            return taxCode;
        }

        public int getTaxGroupId() {
            return taxGroupId;
        }

        public int getTaxId() {
            return taxId;
        }

        public int getTaxPerUnit() {
            return taxPerUnit;
        }

        public double getTaxPercent() {
            return taxPercentage;
        }

        public double getTaxPercentage() {
            return taxPercentage;
        }

        public double getTaxRate() {
            return taxPercentage;
        }

        public int getThirdSplitQty() {
            return thirdSplitQty;
        }

        public double getThreshold() {
            return threshold;
        }

        public double getTotalAmount() {
            return totalAmount;
        }

        public double getTotalPromotion() {
            return itemTotalPromotion;
        }

        public int getTotalQuantity() {
            return totalQuantity;
        }

        public String getTotalSupAmount() {
            return totalSupAmount;
        }

        public String getTotalText() {
            return totalText;
        }

        /** The line's value: its net amount, as getLineValue (the V1 order row and the invoice rows read it). */
        public double getTotalValue() {
            return netAmount;
        }

        public String getTransactionKey() {
            return transactionKey;
        }

        public String getTransactionType() {
            return transactionType;
        }

        public int getTrendState() {
            return trendState;
        }

        public int getUnit() {
            return unit;
        }

        public double getUnitAmount() {
            return unitAmount;
        }

        public int getUnitCharge() {
            return unitCharge;
        }

        public String getUnitCode() {
            return unitCode;
        }

        public String getUnitCodes() {
            return unitCodes;
        }

        public int getUnitConversion() {
            return unitConversion;
        }

        public double getUnitCost() {
            return unitCost;
        }

        public String getUnitData() {
            return unitData;
        }

        public double getUnitDiscount() {
            return discount;
        }

        public double getUnitFactor() {
            return unitFactor;
        }

        public String getUnitId() {
            return unitId;
        }

        /** What UomHelper finds the item's units by: its item code. */
        public String getUnitInfo() {
            return itemCode;
        }

        /** The item's units, as getUnits. */
        public ArrayList<OrderData.ItemUnit> getUnitList() {
            return units;
        }

        public int getUnitMode() {
            return unitMode;
        }

        public String getUnitName() {
            return unitName;
        }

        public String getUnitOfMeasure() {
            return unitsOfMeasure;
        }

        public double getUnitPrice() {
            return itemPrice;
        }

        public String getUnitPriceText() {
            return unitPriceText;
        }

        public String getUnitQuantities() {
            return unitQuantities;
        }

        public int getUnitQuantity() {
            return unitQuantity;
        }

        public double getUnitSchemeDiscount() {
            return unitSchemeDiscount;
        }

        public int getUnitSurcharge() {
            return unitSurcharge;
        }

        public int getUnitTax() {
            return unitTax;
        }

        public int getUnitTaxBase() {
            return unitTaxBase;
        }

        public double getUnitVatAmount() {
            return itemTaxAmount;
        }

        public int getUnitVolume() {
            return unitVolume;
        }

        public ArrayList<OrderData.ItemUnit> getUnits() {
            return units;
        }

        public String getUnitsOfMeasure() {
            return unitsOfMeasure;
        }

        public int getUnitsPerPack() {
            return unitsPerPack;
        }

        public int getUnservicedQty() {
            return unservicedQty;
        }

        public String getUom() {
            return unitsOfMeasure;
        }

        public double getUomAmount() {
            return uomAmount;
        }

        public String getUomCode() {
            return unitsOfMeasure;
        }

        public String getUomCodes() {
            return uomCodes;
        }

        public String getUomDetails() {
            return uomDetails;
        }

        public String getUomFactors() {
            return uomFactors;
        }

        public ArrayList<UomEntry> getUomList() {
            return uomList;
        }

        public String getUomPattern() {
            return uomPattern;
        }

        public int getUomQty() {
            return uomQty;
        }

        public double getUomQuantity() {
            return uomQuantity;
        }

        public double getUsedQuota() {
            return usedQuota;
        }

        public double getValue() {
            return netAmount;
        }

        public String getValueText() {
            return valueText;
        }

        public double getValueThreshold() {
            return valueThreshold;
        }

        public double getVatAmount() {
            return vatAmount;
        }

        public double getVatPerUnit() {
            return vatPerUnit;
        }

        public double getVatPercent() {
            return taxPercentage;
        }

        /** VAT a unit (the line's ItemTaxAmount1, as the print paths set it). */
        public double getVatRate() {
            return itemTaxAmount;
        }

        public double getVolume() {
            return volume;
        }

        public int getVolumePerUnit() {
            return volumePerUnit;
        }

        public int getWeekAlt1() {
            return weekAlt1;
        }

        public int getWeekAlt2() {
            return weekAlt2;
        }

        public int getWeekAlt3() {
            return weekAlt3;
        }

        public int getWeekAlt4() {
            return weekAlt4;
        }

        public int getWeekAlt5() {
            return weekAlt5;
        }

        public int getWeekAlt6() {
            return weekAlt6;
        }

        public int getWeekAlt7() {
            return weekAlt7;
        }

        public int getWeekAlt8() {
            return weekAlt8;
        }

        /** Zeroes the week figures past range (1 to 7 weeks shown; week 8 only without a range). */
        public void limitWeeks(int range) {
            if (range < 1 || range > 7) return;
            if (range < 2) { weekAlt2 = 0; weekValue2 = 0; }
            if (range < 3) { weekAlt3 = 0; weekValue3 = 0; }
            if (range < 4) { weekAlt4 = 0; weekValue4 = 0; }
            if (range < 5) { weekAlt5 = 0; weekValue5 = 0; }
            if (range < 6) { weekAlt6 = 0; weekValue6 = 0; }
            if (range < 7) { weekAlt7 = 0; weekValue7 = 0; }
            weekAlt8 = 0; weekValue8 = 0;
        }

        public void setOrderedQty(double value) {
            this.orderedQty = value;
        }

        public void setUnitQuantity(double value) {
            this.unitQuantity = (int) value;
        }

        public int getWeekRange() {
            return weekRange;
        }

        public int getWeekValue1() {
            return weekValue1;
        }

        public int getWeekValue2() {
            return weekValue2;
        }

        public int getWeekValue3() {
            return weekValue3;
        }

        public int getWeekValue4() {
            return weekValue4;
        }

        public int getWeekValue5() {
            return weekValue5;
        }

        public int getWeekValue6() {
            return weekValue6;
        }

        public int getWeekValue7() {
            return weekValue7;
        }

        public int getWeekValue8() {
            return weekValue8;
        }

        public double getWeight() {
            return weight;
        }

        public String getWeightFlag() {
            return weightFlag;
        }

        public String getWeightItem() {
            return weightItem;
        }

        public String getWeightText() {
            return weightText;
        }

        public String getWeightedFlag() {
            return weightedFlag;
        }

        public boolean isCaseBased() {
            return caseBased;
        }

        public boolean isConversionInverted() {
            return conversionInverted;
        }

        public boolean isEditable() {
            return editable;
        }

        public boolean isExcluded() {
            return excluded;
        }

        public boolean isFreeGroupItem() {
            return freeGroupItem;
        }

        public boolean isFullFill() {
            return fullFill;
        }

        public boolean isFullFillHighlighted() {
            return fullFillHighlighted;
        }

        public boolean isFullFillItem() {
            return fullFillItem;
        }

        public boolean isGroupItem() {
            return groupItem;
        }

        public boolean isLoaded() {
            return loaded;
        }

        public boolean isLocked() {
            return locked;
        }

        public boolean isOfferItem() {
            return offerItem;
        }

        public boolean isPremium() {
            return premium;
        }

        // the price was filled in once (setRecalculated), which the invoice keypad keeps on later openings of the row
        public boolean isPriceSet() {
            return recalculated;
        }

        public boolean isPromotion() {
            return promotion;
        }

        public boolean isPromotionItem() {
            return promotionItem;
        }

        public boolean isQtyLimited() {
            return qtyLimited;
        }

        public boolean isStockTake() {
            return stockTake;
        }

        public boolean isTopSku() {
            return topSku;
        }

        public boolean isUomLoaded() {
            return uomLoaded;
        }

        public boolean isUseRatio() {
            return useRatio;
        }

        public void setAdjustedQty(double value) {
            this.adjustedQty = value;
        }

        public void setAdjustedUnitPrice(double value) {
            this.adjustedUnitPrice = value;
        }

        public void setAllocatedQty(int value) {
            this.allocatedQty = value;
        }

        public void setAllowedQty(double value) {
            this.allowedQty = value;
        }

        public void setAltItemDescription(String value) {
            this.alternateDescription = value;
        }

        public void setAlternateAmount(double value) {
            this.alternateAmount = value;
        }

        public void setAlternateDescription(String value) {
            this.alternateDescription = value;
        }

        public void setAlternatePriceText(String value) {
            this.alternatePriceText = value;
        }

        public void setAlternativeQty(double value) {
            this.alternativeQty = value;
        }

        public void setAmountA(String value) {
            this.amountA = value;
        }

        public void setAmountB(String value) {
            this.amountB = value;
        }

        public void setAmountC(String value) {
            this.amountC = value;
        }

        public void setAmountD(String value) {
            this.amountD = value;
        }

        public void setAmountDisplay(String value) {
            this.amountDisplay = value;
        }

        public void setAmountInclTax(double value) {
            this.amountInclTax = value;
        }

        public void setAmountText(String value) {
            this.amountText = value;
        }

        public void setAmountTextB(String value) {
            this.amountTextB = value;
        }

        public void setAvailable(int value) {
            this.available = value;
        }

        public void setAvailableQty(int value) {
            this.availableQty = value;
        }

        public void setAvailableStock(double value) {
            this.availableStock = value;
        }

        public void setAvailableText(String value) {
            this.availableText = value;
        }

        public void setBackEntryQuantity(double value) {
            this.backEntryQuantity = value;
        }

        public void setBackQty(double value) {
            this.qtyLoc1Case = value;
        }

        public void setBackQtyString(String value) {
            this.backQtyString = value;
        }

        public void setBackQuantity(double value) {
            this.backQuantity = value;
        }

        public void setBackQuantityText(String value) {
            this.backQuantityText = value;
        }

        public void setBackStockCase(double value) {
            this.qtyLoc1Case = value;
        }

        public void setBackStockQty(double value) {
            this.backStockQty = value;
        }

        public void setBackText(String value) {
            this.backText = value;
        }

        public void setBackTotal(double value) {
            this.backTotal = value;
        }

        public void setBackValue(double value) {
            this.backValue = value;
        }

        public void setBalance(double value) {
            this.balance = value;
        }

        public void setBalanceFreeQty(double value) {
            this.balanceFreeQty = value;
        }

        public void setBalanceFreeQtyText(String value) {
            this.balanceFreeQtyText = value;
        }

        public void setBalanceQty(String value) {
            this.balanceQty = value;
        }

        public void setBasePack(String value) {
            this.basePack = value;
        }

        /** For callers passing a int. */
        public void setBasePack(int value) {
            this.basePack = String.valueOf(value);
        }

        public void setBasePrice(double value) {
            this.basePrice = value;
        }

        public void setBaseQuantity(int value) {
            this.baseQuantity = value;
        }

        public void setBaseUnitQty(String value) {
            this.baseUnitQty = value;
        }

        public void setBilledQuantity(double value) {
            this.billedQuantity = value;
        }

        public void setBoxQty(String value) {
            this.boxQty = value;
        }

        public void setBranch(int value) {
            this.branch = value;
        }

        public void setBreakdownText(String value) {
            this.breakdownText = value;
        }

        public void setBuildToQty(String value) {
            this.buildToQty = value;
        }

        public void setBuildToQtyDay(String value) {
            this.buildToQtyDay = value;
        }

        public void setBulkUomFlag(String value) {
            this.bulkUomFlag = value;
        }

        public void setBuomFlag(String value) {
            this.buomFlag = value;
        }

        public void setCapQuota(int value) {
            this.capQuota = value;
        }

        public void setCapQuotaId(String value) {
            this.capQuotaId = value;
        }

        public void setCaseUomValue(String value) {
            this.caseUomValue = value;
        }

        public void setCategory(String value) {
            this.category = value;
        }

        public void setCategoryCode(int value) {
            this.categoryCode = String.valueOf(value);
        }

        public void setCategoryCode(String value) {
            this.categoryCode = value;
        }

        public void setCategoryCode1(String value) {
            this.categoryCode = value;
        }

        public void setCategoryCode2(String value) {
            this.subCategoryCode = value;
        }

        public void setCategoryCodeA(String value) {
            this.categoryCode = value;
        }

        public void setCategoryCodeB(String value) {
            this.subCategoryCode = value;
        }

        public void setCategoryCodeC(String value) {
            this.categoryCodeC = value;
        }

        public void setCategoryId(int value) {
            this.categoryId = value;
        }

        public void setCategoryValue(String value) {
            this.categoryValue = value;
        }

        public void setChangeLimit(double value) {
            this.changeLimit = value;
        }

        public void setCodeDateFormat(String value) {
            this.codeDateFormat = value;
        }

        public void setCodeValue(String value) {
            this.codeValue = value;
        }

        public void setColorCode(String value) {
            this.colorCode = value;
        }

        public void setComment(String value) {
            this.comment = value;
        }

        public void setCondDiscount(double value) {
            this.condDiscount = value;
        }

        public void setConversionFactor(double value) {
            this.conversionFactor = value;
        }

        public void setConvertedPrice(double value) {
            this.convertedPrice = value;
        }

        public void setConvertedQuantity(String value) {
            this.convertedQuantity = value;
        }

        public void setCopiedQty(double value) {
            this.copiedQty = value;
        }

        public void setCost(int value) {
            this.cost = value;
        }

        public void setCostPrice(int value) {
            this.costPrice = value;
        }

        public void setCreditAmount(double value) {
            this.creditAmount = value;
        }

        public void setDamagePrice(double value) {
            this.damagePrice = value;
        }

        public void setDamageQty(String value) {
            this.damageQty = value;
        }

        public void setDamagedAmount(int value) {
            this.damagedAmount = value;
        }

        public void setDamagedQty(int value) {
            this.damagedQty = value;
        }

        public void setDemandFreeQty(int value) {
            this.demandFreeQty = value;
        }

        public void setDemandFreeQtyText(String value) {
            this.demandFreeQtyText = value;
        }

        public void setDemandQty(int value) {
            this.demandQty = value;
        }

        public void setDemandQtyText(String value) {
            this.demandQtyText = value;
        }

        public void setDemandQuantity(double value) {
            this.demandQuantity = value;
        }

        public void setDenominator(double value) {
            this.denominator = value;
        }

        public void setDescription(String value) {
            this.itemDescription = value;
        }

        public void setDescriptionAlt(String value) {
            this.descriptionAlt = value;
        }

        public void setDescriptionB(String value) {
            this.alternateDescription = value;
        }

        public void setDiscount(double value) {
            this.discount = value;
        }

        public void setDiscountAmount(double value) {
            this.discountAmount = value;
        }

        /** For callers passing text. */
        public void setDiscountAmount(String value) {
            try {
                this.discountAmount = Double.parseDouble(value.trim());
            } catch (Exception e) {
                this.discountAmount = 0;
            }
        }

        public void setDiscountAmountText(String value) {
            this.discountAmountText = value;
        }

        public void setDiscountPercent(String value) {
            this.discountPercent = value;
        }

        public void setDiscountQty(int value) {
            this.discountQty = value;
        }

        public void setDiscountRate(double value) {
            this.discountRate = value;
        }

        public void setDiscountText(String value) {
            this.discountText = value;
        }

        public void setDiscountValue(String value) {
            this.discountValue = value;
        }

        public void setDisplayAmount(String value) {
            this.displayAmount = value;
        }

        public void setDisplayBack(String value) {
            this.displayBack = value;
        }

        public void setDisplayEndCap(String value) {
            this.displayEndCap = value;
        }

        public void setDisplayItemQuantity(String value) {
            this.displayQuantity = value;
        }

        public void setDisplayMarkers(String value) {
            this.displayMarkers = value;
        }

        public void setDisplayPrice(String value) {
            this.displayPrice = value;
        }

        public void setDisplayQty(String value) {
            this.displayQuantity = value;
        }

        public void setDisplayQuantity(String value) {
            this.displayQuantity = value;
        }

        public void setDisplayShelf(String value) {
            this.displayShelf = value;
        }

        public void setDisplayStore(String value) {
            this.displayStore = value;
        }

        /** The row's text (a resumed or copied line): the display quantity and the keyed text (getOrderQtyText). */
        public void setDisplayText(String value) {
            this.displayQuantity = value;
            this.itemQty = value;
        }

        public void setDisplayText1(String value) {
            this.displayText1 = value;
        }

        public void setDisplayText2(String value) {
            this.displayText2 = value;
        }

        public void setDisplayText3(String value) {
            this.displayText3 = value;
        }

        public void setDisplayText4(String value) {
            this.displayText4 = value;
        }

        public void setDisplayTotal(String value) {
            this.displayTotal = value;
        }

        public void setDisplayUnit(String value) {
            this.displayUnit = value;
        }

        public void setDistributedDiscount(double value) {
            this.distributedDiscount = value;
        }

        public void setDocumentType(String value) {
            this.documentType = value;
        }

        public void setDuplicateFlag(boolean value) {
            this.duplicateFlag = value;
        }

        public void setEanNumber(String value) {
            this.eanNumber = value;
        }

        public void setEndCapEntryQuantity(double value) {
            this.endCapEntryQuantity = value;
        }

        public void setEndCapQty(double value) {
            this.qtyLoc3Case = value;
        }

        public void setEndCapQtyString(String value) {
            this.endCapQtyString = value;
        }

        public void setEndCapQuantity(double value) {
            this.endCapQuantity = value;
        }

        public void setEndCapQuantityText(String value) {
            this.endCapQuantityText = value;
        }

        public void setEndCapStockCase(double value) {
            this.qtyLoc3Case = value;
        }

        public void setEndCapStockQty(double value) {
            this.endCapStockQty = value;
        }

        public void setEndCapText(String value) {
            this.endCapText = value;
        }

        public void setEndCapTotal(double value) {
            this.endCapTotal = value;
        }

        public void setEndCapValue(double value) {
            this.endCapValue = value;
        }

        public void setEnteredQty(int value) {
            this.enteredQty = value;
        }

        public void setEnteredQtyText(String value) {
            this.enteredQtyText = value;
        }

        public void setEnteredQuantity(String value) {
            this.enteredQuantity = value;
        }

        /** For callers passing a double: the keyed quantity is the line's quantity. */
        public void setEnteredQuantity(double value) {
            this.enteredQuantity = String.valueOf(value);
            this.itemQuantity = value;
        }

        public void setEnteredQuantityText(String value) {
            this.enteredQuantityText = value;
        }

        public void setEntryState(int value) {
            this.entryState = value;
        }

        public void setEntryStatus(int value) {
            this.entryStatus = value;
        }

        public void setExchangeQty(double value) {
            this.exchangeQty = value;
        }

        public void setExciseTax(double value) {
            this.itemExciseTax = value;
        }

        public void setExtendedAmount(double value) {
            this.extendedAmount = value;
        }

        public void setFillQty(int value) {
            this.fillQty = value;
        }

        public void setFirstSplitBaseQty(int value) {
            this.firstSplitBaseQty = value;
        }

        public void setFirstSplitQty(int value) {
            this.firstSplitQty = value;
        }

        public void setFirstSplitText(String value) {
            this.firstSplitText = value;
        }

        public void setFixedAmount(double value) {
            this.fixedAmount = value;
        }

        public void setFocused(boolean value) {
            this.focused = value;
        }

        public void setFormattedPrice(String value) {
            this.formattedPrice = value;
        }

        public void setFourthSplitBaseQty(int value) {
            this.fourthSplitBaseQty = value;
        }

        public void setFourthSplitQty(int value) {
            this.fourthSplitQty = value;
        }

        public void setFourthSplitText(String value) {
            this.fourthSplitText = value;
        }

        public void setFreeGoodFlag(int value) {
            this.isFreeGood = value;
        }

        public void setFreeItemStatus(int value) {
            this.freeItemStatus = value;
        }

        public void setFreePrimaryQty(int value) {
            this.freePrimaryQty = value;
        }

        public void setFreeQty(String value) {
            this.freeQty = value;
        }

        /** For callers passing a int. */
        public void setFreeQty(int value) {
            this.freeQty = String.valueOf(value);
        }

        public void setFreeQtyText(String value) {
            this.freeQtyText = value;
        }

        public void setFreeSecondaryQty(int value) {
            this.freeSecondaryQty = value;
        }

        public void setFreeTertiaryQty(int value) {
            this.freeTertiaryQty = value;
        }

        public void setFulfillQuantity(int value) {
            this.fulfillQuantity = value;
        }

        public void setFulfillStatus(int value) {
            this.fulfillStatus = value;
        }

        public void setFulfilled(boolean value) {
            this.fulfilled = value;
        }

        public void setFulfilledQty(int value) {
            this.fulfilledQty = value;
        }

        public void setGrossAmount(double value) {
            this.grossAmount = value;
        }

        public void setHasNote(boolean value) {
            this.hasNote = value;
        }

        public void setHasQuantity(boolean value) {
            this.hasQuantity = value;
        }

        public void setHasRemark(boolean value) {
            this.hasRemark = value;
        }

        public void setHasStock(boolean value) {
            this.hasStock = value;
        }

        public void setHeaderPromotionComponent(double value) {
            this.headerPromotionComponent = value;
        }

        public void setHeld(boolean value) {
            this.held = value;
        }

        public void setHierarchyCode(String value) {
            this.hierarchyCode = value;
        }

        public void setIncluded(boolean value) {
            this.included = value;
        }

        public void setIncrementQty(int value) {
            this.incrementQty = value;
        }

        public void setInitialQuantity(double value) {
            this.initialQuantity = value;
        }

        public void setInputQtyString(String value) {
            this.weightText = value;
        }

        public void setInvCheckFlag(int value) {
            this.invCheckFlag = value;
        }

        public void setInventory(String value) {
            this.inventory = value;
        }

        /** The invoiced quantity is the entered quantity, which the footer, summary and save read; the row's value (getOrderValue) follows it. */
        public void setInvoiceQty(int value) {
            double unitValue = itemQuantity == 0 ? 0 : netAmount / itemQuantity;
            setEnteredQuantity((double) value);
            setNetAmount(unitValue * value);
        }

        public void setIsB2BProduct(String value) {
            this.isB2BProduct = value;
        }

        public void setIsBaseUom(String value) {
            this.isBaseUom = value;
        }

        public void setIsBuom(String value) {
            this.isBuom = value;
        }

        public void setIsChanged(String value) {
            this.isChanged = value;
        }

        public void setIsFreeGood(int value) {
            this.isFreeGood = value;
        }

        public void setIsPromoEnabled(String value) {
            this.isPromoEnabled = value;
        }

        public void setItemAmount(double value) {
            this.itemAmount = value;
        }

        public void setItemCode(String value) {
            this.itemCode = value;
        }

        public void setItemCount(int value) {
            this.itemCount = value;
        }

        public void setItemDeposit(double value) {
            this.itemDeposit = value;
        }

        public void setItemDescription(String value) {
            this.itemDescription = value;
        }

        public void setItemDescriptionA(String value) {
            this.alternateDescription = value;
        }

        public void setItemDescriptionAlt(String value) {
            this.alternateDescription = value;
        }

        public void setItemDiscount(double value) {
            this.itemDiscount = value;
        }

        public void setItemExciseTax(double value) {
            this.itemExciseTax = value;
        }

        public void setItemName(String value) {
            this.itemDescription = value;
        }

        public void setItemNumber(String value) {
            this.itemNumber = value;
        }

        public void setItemPrice(double value) {
            this.itemPrice = value;
        }

        public void setItemQty(String value) {
            this.itemQty = value;
        }

        public void setItemQuantity(double value) {
            this.itemQuantity = value;
        }

        /** The held per-unit text ("2/5", loadHeldData), which the V2 keypad splits (getWeightText). */
        public void setItemQuantity(String value) {
            this.weightText = value;
        }

        public void setItemTaxAmount(double value) {
            this.itemTaxAmount = value;
        }

        public void setItemTotalPromotion(double value) {
            this.itemTotalPromotion = value;
        }

        public void setItemTransactionType(String value) {
            this.transactionType = value;
        }

        public void setItemTypeCode(int value) {
            this.itemTypeCode = value;
        }

        public void setItemUnits(ArrayList<OrderData.ItemUnit> value) {
            this.itemUnits = value;
        }

        public void setItemWeight(String value) {
            this.itemWeight = value;
        }

        public void setLastSoldDate(String value) {
            this.lastSoldDate = value;
        }

        public void setLdtcQtyWrtUom(double value) {
            this.ldtcQtyWrtUom = value;
        }

        public void setLineAmountText(String value) {
            this.lineAmountText = value;
        }

        public void setLineGroup(int value) {
            this.lineGroup = value;
        }

        public void setLineNo(String value) {
            this.lineNo = value;
        }

        /** For callers passing a int. */
        public void setLineNo(int value) {
            this.lineNo = String.valueOf(value);
        }

        public void setLineStatus(int value) {
            this.lineStatus = value;
        }

        public void setLineTotal(double value) {
            this.lineTotal = value;
        }

        public void setLineTotalText(String value) {
            this.lineTotalText = value;
        }

        public void setLoaded(boolean value) {
            this.loaded = value;
        }

        public void setLoadedEntryStatus(int value) {
            this.loadedEntryStatus = value;
        }

        public void setLoadedStockTotal(int value) {
            this.loadedStockTotal = value;
        }

        public void setLocalizedDescription(String value) {
            this.alternateDescription = value;
        }

        public void setLostAmount(int value) {
            this.lostAmount = value;
        }

        public void setLostQty(int value) {
            this.lostQty = value;
        }

        public void setLotTracked(boolean value) {
            this.lotTracked = value;
        }

        public void setMaxOrderQty(int value) {
            this.maxOrderQty = value;
        }

        public void setMaxQty(int value) {
            this.maxQty = value;
        }

        public void setMaximum(int value) {
            this.maximum = value;
        }

        public void setMinOrderQty(int value) {
            this.minOrderQty = value;
        }

        public void setMinQty(int value) {
            this.minQty = value;
        }

        public void setMinimum(int value) {
            this.minimum = value;
        }

        public void setModified(boolean value) {
            this.modified = value;
        }

        public void setMoqText(String value) {
            this.moqText = value;
        }

        public void setMrp(double value) {
            this.mrp = value;
        }

        public void setMrpDetails(String value) {
            this.mrpDetails = value;
        }

        public void setMrpEnabled(boolean value) {
            this.mrpEnabled = value;
        }

        /** The line's net amount, also its total amount until a tax is added to it (setTotalAmount). */
        public void setNetAmount(double value) {
            this.netAmount = value;
            this.totalAmount = value;
        }

        public void setNetAmountValue(double value) {
            this.netAmountValue = value;
        }

        public void setNewItem(boolean value) {
            this.newItem = value;
        }

        public void setNormApplied(boolean value) {
            this.normApplied = value;
        }

        public void setNoteText(String value) {
            this.noteText = value;
        }

        public void setNumerator(double value) {
            this.numerator = value;
        }

        public void setOldestCode(String value) {
            this.oldestCode = value;
        }

        public void setOnOrderQty(int value) {
            this.onOrderQty = value;
        }

        public void setOpeningStock(double value) {
            this.openingStock = value;
        }

        public void setOrderPoint(String value) {
            this.orderPoint = value;
        }

        /** The order's keyed text, one part a unit ("0/0"), as setOrderQtyText. */
        public void setOrderQty(String value) {
            this.itemQty = value;
        }

        public void setOrderQtyDisplay(String value) {
            this.orderQtyDisplay = value;
        }

        public void setOrderQtyText(String value) {
            this.itemQty = value;
        }

        public void setOrderTaken(String value) {
            this.orderTaken = value;
        }

        public void setOrderUnit(String value) {
            this.orderUnit = value;
        }

        public void setOrdered(boolean value) {
            this.ordered = value;
        }

        public void setOrderedDisplayQuantity(String value) {
            this.orderedDisplayQuantity = value;
        }

        public void setOriginalDamagePrice(double value) {
            this.originalDamagePrice = value;
        }

        /** A reopened order's line: its saved display quantity, also the row's text (getOrderQtyText). */
        public void setOriginalDisplayQuantity(String value) {
            this.originalDisplayQuantity = value;
            this.itemQty = value;
        }

        public void setOriginalPrice(double value) {
            this.originalPrice = value;
        }

        public void setOriginalReturnsPrice(double value) {
            this.originalReturnsPrice = value;
        }

        public void setOtherCharge(double value) {
            this.otherCharge = value;
        }

        public void setOtherItem(boolean value) {
            this.otherItem = value;
        }

        public void setOtherQuantity(double value) {
            this.otherQuantity = value;
        }

        public void setOverallQuantity(int value) {
            this.overallQuantity = value;
        }

        public void setOverallQuantityText(String value) {
            this.overallQuantityText = value;
        }

        public void setPackCost(int value) {
            this.packCost = value;
        }

        public void setPackPrice(int value) {
            this.packPrice = value;
        }

        public void setPackQty(int value) {
            this.packQty = value;
        }

        public void setPackSize(String value) {
            this.packSize = value;
        }

        /** For callers passing a int. */
        public void setPackSize(int value) {
            this.packSize = String.valueOf(value);
        }

        public void setPackUnit(int value) {
            this.packUnit = value;
        }

        public void setPackedDate(String value) {
            this.packedDate = value;
        }

        public void setPreOrderQuantity(double value) {
            this.preOrderQuantity = value;
        }

        public void setPreOrderText(String value) {
            this.preOrderText = value;
        }

        public void setPreSaleQuantity(double value) {
            this.preSaleQuantity = value;
        }

        public void setPreSold(boolean value) {
            this.preSold = value;
        }

        public void setPremium(boolean value) {
            this.premium = value;
        }

        public void setPreviousOrderUnit(String value) {
            this.previousOrderUnit = value;
        }

        public void setPrice(double value) {
            this.itemPrice = value;
        }

        public void setPriceChangeIndicator(int value) {
            this.priceChgIndicator = value;
        }

        public void setPriceChanged(boolean value) {
            this.priceChanged = value;
        }

        public void setPriceChgIndicator(int value) {
            this.priceChgIndicator = value;
        }

        public void setPriceLevel1(String value) {
            this.priceLevel1 = value;
        }

        public void setPriceLevel2(double value) {
            this.priceLevel2 = value;
        }

        /** For callers passing text. */
        public void setPriceLevel2(String value) {
            try {
                this.priceLevel2 = Double.parseDouble(value.trim());
            } catch (Exception e) {
                this.priceLevel2 = 0;
            }
        }

        public void setPriceLevel3(double value) {
            this.priceLevel3 = value;
        }

        /** For callers passing text. */
        public void setPriceLevel3(String value) {
            try {
                this.priceLevel3 = Double.parseDouble(value.trim());
            } catch (Exception e) {
                this.priceLevel3 = 0;
            }
        }

        public void setPriceLevel4(String value) {
            this.priceLevel4 = value;
        }

        public void setPriceLevel5(String value) {
            this.priceLevel5 = value;
        }

        public void setPriceText(String value) {
            this.priceText = value;
        }

        public void setPriceUnitCode(String value) {
            this.priceUnitCode = value;
        }

        public void setPriceUom(String value) {
            this.priceUom = value;
        }

        public void setPriceValue(double value) {
            this.priceValue = value;
        }

        public void setPriced(boolean value) {
            this.priced = value;
        }

        public void setPrimaryQty(int value) {
            this.primaryQty = value;
        }

        /** The sold quantity's text: the row's keyed text (getQtyText). */
        public void setPrimaryQtyText(String value) {
            this.quantityText = value;
        }

        public void setPromo(double value) {
            this.promo = value;
        }

        public void setPromoCode(int value) {
            this.promoCode = value;
        }

        /** For callers passing text. */
        public void setPromoCode(String value) {
            try {
                this.promoCode = (int) Double.parseDouble(value.trim());
            } catch (Exception e) {
                this.promoCode = 0;
            }
        }

        public void setPromotionDiscount(int value) {
            this.promotionDiscount = value;
        }

        public void setPromotionId(String value) {
            this.promotionId = value;
        }

        public void setPromotionTypeCode(String value) {
            this.promotionTypeCode = value;
        }

        public void setQty(double value) {
            this.itemQuantity = value;
        }

        public void setQtyBreakdown(String value) {
            this.qtyBreakdown = value;
        }

        public void setQtyDisplay(double value) {
            this.qtyDisplay = value;
        }

        public void setQtyLoc1Case(double value) {
            this.qtyLoc1Case = value;
        }

        public void setQtyLoc2Case(double value) {
            this.qtyLoc2Case = value;
        }

        public void setQtyLoc3Case(double value) {
            this.qtyLoc3Case = value;
        }

        public void setQtyString(String value) {
            this.displayQuantity = value;
        }

        public void setQtyText(String value) {
            this.quantityText = value;
        }

        public void setQtyValue(double value) {
            this.qtyValue = value;
        }

        public void setQtyWrtUom(double value) {
            this.qtyWrtUom = value;
        }

        public void setQuantity(int value) {
            this.itemQuantity = value;
        }

        /** For callers passing a double. */
        public void setQuantity(double value) {
            this.itemQuantity = value;
        }

        public void setQuantityBreakdown(String value) {
            this.quantityBreakdown = value;
        }

        public void setQuantityCapped(int value) {
            this.quantityCapped = value;
        }

        /** The per-unit text ("0/0"), which the V2 keypad splits beside the display quantity (getWeightText). */
        public void setQuantityLabel(String value) {
            this.weightText = value;
        }

        public void setQuantityText(String value) {
            this.quantityText = value;
        }

        public void setQuantityTextB(String value) {
            this.quantityTextB = value;
        }

        public void setRank(String value) {
            this.rank = value;
        }

        /** For callers passing a int. */
        public void setRank(int value) {
            this.rank = String.valueOf(value);
        }

        public void setRbCategoryId(String value) {
            this.rbCategoryId = value;
        }

        public void setReasonCode(String value) {
            this.reasonCode = value;
        }

        public void setReasonDescription(String value) {
            this.reasonDescription = value;
        }

        public void setReasonIndex(String value) {
            this.reasonIndex = value;
        }

        public void setRebate(double value) {
            this.rebate = value;
        }

        public void setRecalculated(boolean value) {
            this.recalculated = value;
        }

        public void setRecordedPrice(int value) {
            this.recordedPrice = value;
        }

        public void setRemainingLimit(double value) {
            this.remainingLimit = value;
        }

        public void setRemainingOfferText(String value) {
            this.remainingOfferText = value;
        }

        public void setRemainingOfferQty(double value) {
            this.remainingOfferQty = value;
        }

        public void setRemainingQty(double value) {
            this.remainingQty = value;
        }

        public void setRemainingQuantity(double value) {
            this.remainingQuantity = value;
        }

        public void setRemainingQuantityText(String value) {
            this.remainingQuantityText = value;
        }

        public void setRemainingText(String value) {
            this.remainingText = value;
        }

        public void setRemarks(String value) {
            this.remarks = value;
        }

        public void setReorderLevel(int value) {
            this.reorderLevel = value;
        }

        public void setReorderQty(int value) {
            this.reorderQty = value;
        }

        public void setReturnAmount(int value) {
            this.returnAmount = value;
        }

        public void setReturnQty(String value) {
            this.returnQty = value;
        }

        /** For callers passing a int. */
        public void setReturnQty(int value) {
            this.returnQty = String.valueOf(value);
        }

        public void setReturnType(String value) {
            this.returnType = value;
        }

        public void setReturnsPrice(double value) {
            this.returnsPrice = value;
        }

        public void setRoundedAmount(double value) {
            this.roundedAmount = value;
        }

        public void setRoundedTotal(double value) {
            this.roundedTotal = value;
        }

        public void setRowIndex(int value) {
            this.rowIndex = value;
        }

        public void setRowState(int value) {
            this.rowState = value;
        }

        public void setSafetyQty(int value) {
            this.safetyQty = value;
        }

        public void setSalesQty(int value) {
            this.salesQty = value;
        }

        public void setSalesRank(int value) {
            this.salesRank = value;
        }

        public void setSchemeDiscount(double value) {
            this.schemeDiscount = value;
        }

        public void setSchemeValue(double value) {
            this.schemeValue = value;
        }

        public void setSecondSplitBaseQty(int value) {
            this.secondSplitBaseQty = value;
        }

        public void setSecondSplitQty(int value) {
            this.secondSplitQty = value;
        }

        public void setSecondSplitText(String value) {
            this.secondSplitText = value;
        }

        public void setSecondaryEnteredQuantity(double value) {
            this.secondaryEnteredQuantity = value;
        }

        public void setSecondaryEnteredText(String value) {
            this.secondaryEnteredText = value;
        }

        public void setSecondaryQty(double value) {
            this.secondaryQty = value;
        }

        public void setSecondaryQtyString(String value) {
            this.secondaryQtyString = value;
        }

        public void setSecondaryQtyText(String value) {
            this.secondaryQtyText = value;
        }

        public void setSecondaryQuantity(double value) {
            this.secondaryQuantity = value;
        }

        public void setSecondaryQuantityText(String value) {
            this.secondaryQuantityText = value;
        }

        public void setSelected(boolean value) {
            this.selected = value;
        }

        public void setSelectedIndex(int value) {
            this.selectedIndex = value;
        }

        public void setSelectedPosition(int value) {
            this.selectedPosition = value;
        }

        public void setSequence(String value) {
            this.sequence = value;
        }

        public void setSequenceNumber(String value) {
            this.sequenceNumber = value;
        }

        public void setShelfEntryQuantity(double value) {
            this.shelfEntryQuantity = value;
        }

        public void setShelfLife(String value) {
            this.shelfLife = value;
        }

        public void setShelfQty(double value) {
            this.shelfStockCase = value;
        }

        public void setShelfQtyString(String value) {
            this.shelfQtyString = value;
        }

        public void setShelfQuantity(double value) {
            this.shelfQuantity = value;
        }

        public void setShelfQuantityText(String value) {
            this.shelfQuantityText = value;
        }

        public void setShelfStockCase(double value) {
            this.shelfStockCase = value;
        }

        public void setShelfStockQty(double value) {
            this.shelfStockQty = value;
        }

        public void setShelfText(String value) {
            this.shelfText = value;
        }

        public void setShelfTotal(double value) {
            this.shelfTotal = value;
        }

        public void setShelfValue(double value) {
            this.shelfValue = value;
        }

        public void setShortDescription(String value) {
            this.shortDescription = value;
        }

        public void setSoNumber(String value) {
            this.soNumber = value;
        }

        public void setSoValue(double value) {
            this.soValue = value;
        }

        /** For callers passing text. */
        public void setSoValue(String value) {
            try {
                this.soValue = Double.parseDouble(value.trim());
            } catch (Exception e) {
                this.soValue = 0;
            }
        }

        public void setSpoiledAmount(int value) {
            this.spoiledAmount = value;
        }

        public void setSpoiledQty(int value) {
            this.spoiledQty = value;
        }

        public void setStartingInventory(double value) {
            this.startingInventory = value;
        }

        public void setStatus(int value) {
            this.status = value;
        }

        public void setStockAmount(double value) {
            this.stockAmount = value;
        }

        public void setStockBatch(int value) {
            this.stockBatch = value;
        }

        public void setStockFlag(int value) {
            this.stockFlag = value;
        }

        public void setStockLocation(int value) {
            this.stockLocation = value;
        }

        public void setStockOnHand(int value) {
            this.stockOnHand = value;
        }

        public void setStockQty(int value) {
            this.stockQty = value;
        }

        public void setStockQtyDisplay(String value) {
            this.stockQtyDisplay = value;
        }

        public void setStockQtyText(String value) {
            this.stockQtyText = value;
        }

        public void setStockQuantity(int value) {
            this.stockQuantity = value;
        }

        public void setStockReference(int value) {
            this.stockReference = value;
        }

        public void setStockSource(int value) {
            this.stockSource = value;
        }

        public void setStockStatus(int value) {
            this.stockStatus = value;
        }

        public void setStockTake(boolean value) {
            this.stockTake = value;
        }

        /** For callers passing a int. */
        public void setStockTake(int value) {
            this.stockTake = value != 0;
        }

        public void setStockTakeCount(int value) {
            this.stockTakeCount = value;
        }

        public void setStockTakeFlag(int value) {
            this.stockTakeFlag = value;
        }

        public void setStockTakenQty(int value) {
            this.stockTakenQty = value;
        }

        public void setStockTotal(double value) {
            this.stockTotal = value;
        }

        public void setStockTotalText(String value) {
            this.stockTotalText = value;
        }

        public void setStockType(int value) {
            this.stockType = value;
        }

        public void setStockUnitCode(String value) {
            this.stockUnitCode = value;
        }

        public void setStockValue(double value) {
            this.stockValue = value;
        }

        public void setStoreEntryQuantity(double value) {
            this.storeEntryQuantity = value;
        }

        public void setStoreQty(double value) {
            this.qtyLoc2Case = value;
        }

        public void setStoreQtyString(String value) {
            this.storeQtyString = value;
        }

        public void setStoreQuantity(double value) {
            this.storeQuantity = value;
        }

        public void setStoreQuantityText(String value) {
            this.storeQuantityText = value;
        }

        public void setStoreStockCase(double value) {
            this.qtyLoc2Case = value;
        }

        public void setStoreStockQty(double value) {
            this.storeStockQty = value;
        }

        public void setStoreText(String value) {
            this.storeText = value;
        }

        public void setStoreTotal(double value) {
            this.storeTotal = value;
        }

        public void setStoreValue(double value) {
            this.storeValue = value;
        }

        public void setSubtotal(double value) {
            this.subtotal = value;
        }

        public void setSuggestedOrder(double value) {
            this.suggestedOrder = value;
        }

        public void setSuggestedQty(double value) {
            this.suggestedOrder = value;
        }

        public void setTax(double value) {
            this.tax = value;
        }

        public void setTaxAmount(double value) {
            this.itemTaxAmount = value;
        }

        public void setTaxAmountValue(double value) {
            this.taxAmountValue = value;
        }

        public void setTaxId(int value) {
            this.taxId = value;
        }

        public void setTaxId1(int value) {
            this.taxId1 = value;
        }

        public void setTaxLine(String value) {
            this.taxLine = value;
        }

        public void setTaxPercent(double value) {
            this.taxPercentage = value;
        }

        public void setTaxPercentage(double value) {
            this.taxPercentage = value;
        }

        public void setTaxRate(double value) {
            this.taxPercentage = value;
        }

        public void setTertiaryQty(int value) {
            this.tertiaryQty = value;
        }

        public void setTertiaryQtyText(String value) {
            this.tertiaryQtyText = value;
        }

        public void setThirdSplitBaseQty(int value) {
            this.thirdSplitBaseQty = value;
        }

        public void setThirdSplitQty(int value) {
            this.thirdSplitQty = value;
        }

        public void setThirdSplitText(String value) {
            this.thirdSplitText = value;
        }

        public void setTotal(double value) {
            this.total = value;
        }

        public void setTotalAmount(double value) {
            this.totalAmount = value;
        }

        public void setTotalDiscount(double value) {
            this.totalDiscount = value;
        }

        public void setTotalPromotion(double value) {
            this.itemTotalPromotion = value;
        }

        public void setTotalQty(double value) {
            this.stockQty = value;
        }

        public void setTotalQtyString(String value) {
            this.totalQtyString = value;
        }

        public void setTotalQuota(int value) {
            this.totalQuota = value;
        }

        public void setTotalSplitQty(double value) {
            this.totalSplitQty = value;
        }

        public void setTotalSplitText(String value) {
            this.totalSplitText = value;
        }

        public void setTotalStockQty(double value) {
            this.totalStockQty = value;
        }

        public void setTotalText(String value) {
            this.totalText = value;
        }

        public void setTransactionKey(String value) {
            this.transactionKey = value;
        }

        public void setTransactionType(String value) {
            this.transactionType = value;
        }

        public void setTransmitIndicator(int value) {
            this.transmitIndicator = value;
        }

        public void setTrendFlag(int value) {
            this.trendFlag = value;
        }

        public void setTrendText(String value) {
            this.trendText = value;
        }

        public void setUnitCode(String value) {
            this.unitCode = value;
        }

        public void setUnitCodes(String value) {
            this.unitCodes = value;
        }

        public void setUnitCost(double value) {
            this.unitCost = value;
        }

        public void setUnitCostText(String value) {
            this.unitCostText = value;
        }

        public void setUnitExciseTax(double value) {
            this.unitExciseTax = value;
        }

        public void setUnitLabel(String value) {
            this.unitLabel = value;
        }

        public void setUnitOfMeasure(String value) {
            this.unitsOfMeasure = value;
        }

        public void setUnitPrice(double value) {
            this.itemPrice = value;
        }

        public void setUnitQty(String value) {
            this.unitQty = value;
        }

        public void setUnitSize(int value) {
            this.unitSize = value;
        }

        public void setUnitValues(String value) {
            this.unitValues = value;
        }

        public void setUnits(ArrayList<OrderData.ItemUnit> value) {
            this.units = value;
        }

        public void setUnitsOfMeasure(String value) {
            this.unitsOfMeasure = value;
        }

        public void setUom(String value) {
            this.unitsOfMeasure = value;
        }

        public void setUomDetails(String value) {
            this.uomDetails = value;
        }

        public void setUomFlag(boolean value) {
            this.uomFlag = value;
        }

        public void setUomLoaded(boolean value) {
            this.uomLoaded = value;
        }

        public void setUomQuantity(double value) {
            this.uomQuantity = value;
        }

        public void setUseAlternativeUom(String value) {
            this.useAlternativeUom = value;
        }

        public void setUseFixedConversion(String value) {
            this.useFixedConversion = value;
        }

        public void setUsedCapQuota(double value) {
            this.usedCapQuota = value;
        }

        public void setUsedQuota(double value) {
            this.usedQuota = value;
        }

        public void setValueDiscount(double value) {
            this.valueDiscount = value;
        }

        /** The van stock of the invoice's item, read back as getStockQty and, by the held invoice's stock check, getAvailableQty (whole units). */
        public void setVanStockQty(double value) {
            this.stockQty = value;
            this.availableQty = (int) value;
        }

        public void setVolume(double value) {
            this.volume = value;
        }

        public void setWeight(double value) {
            this.weight = value;
        }

        public void setWeightText(String value) {
            this.weightText = value;
        }

        /** Sets the discount distributed to this line per unit (the caller passes the new total). */
        public void addDiscount(double discount) {
            this.distributedDiscount = discount;
        }

        /** Price after the item discount: unit price less discount when the unit price is above 0. */
        public void calculateValues() {
            this.discountedPrice = itemPrice > 0 ? itemPrice - discount : itemPrice;
        }

        /**
         * Per-unit taxes on the discounted price (calculateValues first): excise at itemExciseTax percent, VAT at
         * taxPercentage percent of the price plus excise; the net unit price is the price with both.
         */
        public void calculateTaxes() {
            this.exciseTaxPerUnit = discountedPrice * itemExciseTax / 100;
            this.vatPerUnit = (discountedPrice + exciseTaxPerUnit) * taxPercentage / 100;
            this.netUnitPrice = discountedPrice + exciseTaxPerUnit + vatPerUnit;
        }
    }

    public class ItemUnit {

        private String altUnitCode = "";
        private double baseFactor = 0;
        private String baseFlag = "";
        private String code = "";
        private int conversion = 0;
        private double conversionFactor = 0;
        private String defaultFlag = "";
        private int denominator = 0;
        private int displayPrice = 0;
        private String displayQuantity = "";
        private String isBaseUom = "";
        private String itemNumber = "";
        private String level = "";
        private String localName = "";
        private String localUomName = "";
        private String name = "";
        private int numerator = 0;
        private int price = 0;
        private String unitAlias = "";
        private String unitCode = "";
        private String unitDescription = "";
        private double unitFactor = 0;
        private String unitName = "";
        private int unitRatio = 0;
        private double unitValue = 0;
        private String uomCode = "";
        private String uomName = "";

        public String getAltUnitCode() {
            return altUnitCode;
        }

        public double getBaseFactor() {
            return baseFactor;
        }

        public String getBaseFlag() {
            return baseFlag;
        }

        public int getBaseQty() {
            return denominator;
        }

        public String getCode() {
            return code;
        }

        public int getConversion() {
            return conversion;
        }

        public double getConversionFactor() {
            return conversionFactor;
        }

        public int getConversionQty() {
            return conversion;
        }

        public String getDefaultFlag() {
            return defaultFlag;
        }

        public int getDenominator() {
            return denominator;
        }

        public int getDisplayPrice() {
            return displayPrice;
        }

        public String getDisplayQuantity() {
            return displayQuantity;
        }

        public int getDivisor() {
            return denominator;
        }

        public String getIsBaseUom() {
            return isBaseUom;
        }

        public String getItemNumber() {
            return itemNumber;
        }

        public String getLevel() {
            return level;
        }

        public String getLocalName() {
            return localName;
        }

        public String getLocalUomName() {
            return localUomName;
        }

        public String getName() {
            return name;
        }

        public int getNumerator() {
            return numerator;
        }

        public int getPrice() {
            return price;
        }

        public String getUnitAlias() {
            return unitAlias;
        }

        public String getUnitCode() {
            return unitCode;
        }

        public String getUnitDescription() {
            return unitDescription;
        }

        public double getUnitFactor() {
            return unitFactor;
        }

        public String getUnitLabel() {
            return unitName;
        }

        public String getUnitName() {
            return unitName;
        }

        public int getUnitRatio() {
            return unitRatio;
        }

        public double getUnitValue() {
            return unitValue;
        }

        public String getUomCode() {
            return uomCode;
        }

        public String getUomName() {
            return uomName;
        }

        public void setBaseFactor(double value) {
            this.baseFactor = value;
        }

        public void setBaseFlag(String value) {
            this.baseFlag = value;
        }

        public void setCode(String value) {
            this.code = value;
        }

        public void setConversion(int value) {
            this.conversion = value;
        }

        public void setConversionFactor(double value) {
            this.conversionFactor = value;
        }

        public void setDenominator(int value) {
            this.denominator = value;
        }

        public void setIsBaseUom(String value) {
            this.isBaseUom = value;
        }

        public void setItemNumber(String value) {
            this.itemNumber = value;
        }

        public void setName(String value) {
            this.name = value;
        }

        public void setNumerator(int value) {
            this.numerator = value;
        }

        public void setUnitCode(String value) {
            this.unitCode = value;
        }

        public void setUnitFactor(double value) {
            this.unitFactor = value;
        }

        public void setUnitName(String value) {
            this.unitName = value;
        }

        public void setUnitRatio(int value) {
            this.unitRatio = value;
        }

        public void setUomCode(String value) {
            this.uomCode = value;
        }

        public void setUomName(String value) {
            this.uomName = value;
        }
    }

    public class CapQuota {

        private double capQuota = 0;
        private String capQuotaId = "";
        private String code = "";
        private double editedUsedQuota = 0;
        private String groupCode = "";
        private String groupKey = "";
        private String itemCode = "";
        private String itemKey = "";
        private int itemNumber = 0;
        private String normId = "";
        private double qty = 0;
        private double quantity = 0;
        private String quotaGroup = "";
        private double quotaUsed = 0;
        private double realTimeQty = 0;
        private double remainingQty = 0;
        private double remainingQuota = 0;
        private int unitIndex = 0;
        private int used = 0;

        public String getCapQuotaId() {
            return capQuotaId;
        }

        public String getCode() {
            return code;
        }

        public String getGroupCode() {
            return groupCode;
        }

        public String getGroupKey() {
            return groupKey;
        }

        public String getItemCode() {
            return itemCode;
        }

        public int getItemId() {
            return itemNumber;
        }

        public String getItemKey() {
            return itemKey;
        }

        public int getItemNumber() {
            return itemNumber;
        }

        public String getNormId() {
            return normId;
        }

        public double getQty() {
            return qty;
        }

        public double getQuantity() {
            return quantity;
        }

        public int getQuota() {
            return (int) Math.round(capQuota);
        }

        public String getQuotaGroup() {
            return quotaGroup;
        }

        public double getRemainingQty() {
            return remainingQty;
        }

        public String getRouteProductId() {
            return capQuotaId;
        }

        public int getTotalQuota() {
            return (int) Math.round(capQuota);
        }

        public int getUnitIndex() {
            return unitIndex;
        }

        public int getUsed() {
            return used;
        }

        public double getUsedQuota() {
            return quotaUsed;
        }

        public void setCapQuota(double value) {
            this.capQuota = value;
        }

        public void setEditedUsedQuota(double value) {
            this.editedUsedQuota = value;
        }

        public void setItemNumber(String value) {
            try {
                this.itemNumber = Integer.parseInt(value.trim());
            } catch (Exception e) {
                this.itemNumber = 0;
            }
        }

        public void setItemNumber(int value) {
            this.itemNumber = value;
        }

        public void setQty(double value) {
            this.qty = value;
        }

        public void setQuantity(double value) {
            this.quantity = value;
        }

        public void setQuotaUsed(double value) {
            this.quotaUsed = value;
        }

        public void setRealTimeQty(double value) {
            this.realTimeQty = value;
        }

        public void setRemainingQty(double value) {
            this.remainingQty = value;
        }

        public void setRemainingQuota(double value) {
            this.remainingQuota = value;
        }

        public void setRouteProductCapQuotaId(String value) {
            this.capQuotaId = value;
        }

        public void setRouteProductId(String value) {
            this.capQuotaId = value;
        }

        public void setUsed(int value) {
            this.used = value;
        }

        public void setUsedQuota(double value) {
            this.quotaUsed = value;
        }
    }

    public class OrderLine {

        private double amount = 0;
        private String customerName = "";
        private String detail = "";
        private int documentNumber = 0;
        private String documentPrefix = "";
        private String itemCode = "";
        private double netAmount = 0;
        private String note = "";
        private int orderType = 0;
        private int quantity = 0;
        private double rate = 0;
        private String remark = "";
        private int status = 0;
        private String uom = "";

        public OrderLine() {
        }

        /** A report line from a row whose columns are named as the fields (Amount, CustomerName, ...). */
        public OrderLine(android.database.Cursor row) {
            amount = row.getDouble(row.getColumnIndexOrThrow("Amount"));
            customerName = row.getString(row.getColumnIndexOrThrow("CustomerName"));
            detail = row.getString(row.getColumnIndexOrThrow("Detail"));
            documentNumber = row.getInt(row.getColumnIndexOrThrow("DocumentNumber"));
            documentPrefix = row.getString(row.getColumnIndexOrThrow("DocumentPrefix"));
            itemCode = row.getString(row.getColumnIndexOrThrow("ItemCode"));
            netAmount = row.getDouble(row.getColumnIndexOrThrow("NetAmount"));
            note = row.getString(row.getColumnIndexOrThrow("Note"));
            orderType = row.getInt(row.getColumnIndexOrThrow("OrderType"));
            quantity = row.getInt(row.getColumnIndexOrThrow("Quantity"));
            rate = row.getDouble(row.getColumnIndexOrThrow("Rate"));
            remark = row.getString(row.getColumnIndexOrThrow("Remark"));
            status = row.getInt(row.getColumnIndexOrThrow("Status"));
            uom = row.getString(row.getColumnIndexOrThrow("Uom"));
        }

        public double getAmount() {
            return amount;
        }

        public String getCustomerName() {
            return customerName;
        }

        public String getDetail() {
            return detail;
        }

        public int getDocumentNumber() {
            return documentNumber;
        }

        public String getDocumentPrefix() {
            return documentPrefix;
        }

        public String getItemCode() {
            return itemCode;
        }

        public double getNetAmount() {
            return netAmount;
        }

        public String getNote() {
            return note;
        }

        public int getOrderType() {
            return orderType;
        }

        public int getQuantity() {
            return quantity;
        }

        public double getRate() {
            return rate;
        }

        public String getRemark() {
            return remark;
        }

        public int getStatus() {
            return status;
        }

        public String getUom() {
            return uom;
        }
    }

    public class UomEntry {

        private String code = "";
        private double conversionFactor = 0;
        private String name = "";
        private int price = 0;

        public String getCode() {
            return code;
        }

        public double getConversionFactor() {
            return conversionFactor;
        }

        public String getName() {
            return name;
        }

        public int getPrice() {
            return price;
        }

        public void setCode(String value) {
            this.code = value;
        }

        public void setConversionFactor(double value) {
            this.conversionFactor = value;
        }

        public void setName(String value) {
            this.name = value;
        }
    }

    public class ListEntry {




    }
}
