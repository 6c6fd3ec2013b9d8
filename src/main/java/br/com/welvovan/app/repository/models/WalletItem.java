/*
 * Container for a list of vouchers held under walletVouchers.
 */
package br.com.welvovan.app.repository.models;

import java.util.List;

public class WalletItem {

    public List<Voucher> walletVouchers;

}
