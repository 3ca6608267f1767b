package com.evdenor.xnapppresales.forms.invoice;

import com.evdenor.xnapppresales.forms.ChequeCollection;

/**
 * Cheque entry of an invoice payment (PayInvoice): the cheque screen, reading the same extras
 * (ChequeEditState, ChequeNumber, TotalBalanceAmount) and adding or editing the cheque in
 * CollectionsV2.arrayListPayment, the list PayInvoice pays from.
 */
public class ChequeCollectionInvoice extends ChequeCollection {
}
