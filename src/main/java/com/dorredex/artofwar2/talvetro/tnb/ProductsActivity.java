/*
 * Shows the available products in a list and lets the user buy or consume each one through the
 * payment API singleton. onCreate registers a delegate and starts a product sync. The sync
 * callback builds the adapter, and later purchase and consume callbacks swap the updated product
 * into it and show a toast. One shared click listener reads the product from the tapped button's
 * tag and picks the action by button id. A purchased product that the API then reports as owned is
 * also recorded in the private settings preferences.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvetro.gamecenter.payment.PayableProduct;
import com.talvetro.gamecenter.payment.PaymentAPI;
import com.talvetro.gamecenter.payment.PaymentDelegate;
import com.talvetro.gamecenter.payment.PaymentError;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.request.BitmapRequest;

import java.util.List;

public class ProductsActivity extends Activity
{
    private ListView mProductsView;
    private ProductsAdapter mAdapter;
    
    /**
     * The delegate below is registered on this instance in onCreate before the sync starts, so the
     * sync result is delivered to it.
     */
    private PaymentAPI mAPI = PaymentAPI.getInstance();
    private PaymentDelegate mPaymentDelegate = new PaymentDelegate() {
        @Override
        public void onProductsSynced(List<PayableProduct> products)
        {
            // The adapter exists only after the first successful sync; replace() in the purchase
            // and consume callbacks relies on mAdapter being set by then.
            ProductsAdapter adapter = new ProductsAdapter(products);
            mAdapter = adapter;
            mProductsView.setAdapter(adapter);
        }

        @Override
        public void onProductsSyncFailed(PaymentError error)
        {
            DGCInternal.getInstance().makeToast("同步道具失败");
            finish();
        }

        @Override
        public void onProductPurchased(PayableProduct product)
        {
            DGCInternal.getInstance().makeToast("购买成功，现在总共有 "
                    + product.num + " 个商品");
            // The callback's product carries the new count, so it takes the place of the stale
            // entry in the list.
            mAdapter.replace(product);

            // 如果已拥有该产品，使用 SharedPreferences 保存解锁状态
            if (mAPI.isProductOwned(product.identifier)) {
                // commit() writes synchronously on the calling thread, so the hasUnlocked flag is
                // stored before this callback returns.
                SharedPreferences settings = getSharedPreferences("settings",
                        MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();

                editor.putBoolean("hasUnlocked", true);
                editor.commit();
            }
        }

        @Override
        public void onProductPurchaseFailed(PayableProduct product,
                PaymentError error)
        {
            DGCInternal.getInstance().makeToast(error.getErrorMessage());
        }

        @Override
        public void onProductConsumed(PayableProduct product)
        {
            DGCInternal.getInstance().makeToast("消耗成功，现在还共有 " + product.num
                    + " 个商品");
            mAdapter.replace(product);
        }

        @Override
        public void onProductConsumeFailed(PayableProduct product,
                PaymentError error)
        {
            DGCInternal.getInstance().makeToast(error.getErrorMessage());
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.products);

        mProductsView = (ListView) findViewById(R.id.lv_products);
        
        // Registered before syncProducts() so that the sync result goes to this activity's
        // delegate.
        mAPI.setDelegate(mPaymentDelegate);
        mAPI.syncProducts();
    }

    private final class ProductsAdapter extends BaseAdapter {
        /**
         * This is the list passed in by the sync callback itself, not a copy, so replace() changes
         * that list directly.
         */
        private List<PayableProduct> mPayableProducts;
        
        public ProductsAdapter(List<PayableProduct> products)
        {
            mPayableProducts = products;
        }
        
        @Override
        public int getCount()
        {
            return mPayableProducts.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mPayableProducts.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Positions double as ids, and they shift whenever replace() moves an entry to the
            // end.
            return position;
        }
        
        /**
         * Finds the first entry with the same identifier, removes it and appends pp, so the
         * updated product moves to the end of the list. Example: with [A, B, C] and an updated B,
         * the list becomes [A, C, B]. When no entry matches, nothing is removed and pp is simply
         * added.
         */
        public void replace(PayableProduct pp)
        {
            // Returns without changes for a null product, or when the list passed in was null.
            if (pp == null || mPayableProducts == null) {
                return;
            }
            
            PayableProduct ppToReplace = null;
            for (PayableProduct product : mPayableProducts) {
                if (product.identifier.equals(pp.identifier)) {
                    ppToReplace = product;
                    break;
                }
            }
            
            // 注意，如果列表中没有该商品， ppToReplace 就为空了
            mPayableProducts.remove(ppToReplace);
            mPayableProducts.add(pp);
            
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final PayableProduct pp = (PayableProduct) getItem(position);
            // A new row is inflated and gets its click listeners once; a recycled row keeps its
            // listeners and only has its icon, texts and button tags refreshed.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.product_item, null);

                ImageView icon = (ImageView) convertView.findViewById(R.id.iv_product_icon);
                // The default icon is set first, replacing whatever image a recycled row held,
                // before fillImageView is called with pp.icon.
                icon.setImageResource(R.drawable.dgc_icon_head_defualt);
                BitmapRequest.fillImageView(pp.icon, icon);
                
                TextView name = (TextView) convertView.findViewById(R.id.tv_product_name);
                name.setText(pp.name);

                TextView type = (TextView) convertView.findViewById(R.id.tv_product_type);
                type.setText( "价格： " + pp.price+" 乐币" );

                TextView consumable = (TextView) convertView.findViewById(R.id.tv_product_consumable);
                if (pp.isConsumable) {
                    consumable.setText("备注：可消耗型商品");
                } else {
                    consumable.setText("备注：不需重复购买");
                }

                TextView num = (TextView) convertView.findViewById(R.id.tv_product_num);
                num.setText( "拥有：" + pp.num + "个");

                Button btnPurchase = (Button) convertView.findViewById(R.id.b_purchase);
                // The product rides on each button's tag, so the single shared listener knows
                // which item was tapped.
                btnPurchase.setTag(pp);
                btnPurchase.setOnClickListener(mClickListener);
                
                Button btnConsume = (Button) convertView.findViewById(R.id.b_consume);
                btnConsume.setTag(pp);
                btnConsume.setOnClickListener(mClickListener);
            } else {
                ImageView icon = (ImageView) convertView.findViewById(R.id.iv_product_icon);
                icon.setImageResource(R.drawable.dgc_icon_head_defualt);
                BitmapRequest.fillImageView(pp.icon, icon);
                
                TextView name = (TextView) convertView.findViewById(R.id.tv_product_name);
                name.setText(pp.name);

                TextView type = (TextView) convertView.findViewById(R.id.tv_product_type);
                type.setText("价格：" + pp.price+"乐币");

                TextView consumable = (TextView) convertView.findViewById(R.id.tv_product_consumable);
                if (pp.isConsumable) {
                    consumable.setText("备注：可消耗型商品");
                } else {
                    consumable.setText("备注：不需重复购买");
                }
                
                TextView num = (TextView) convertView.findViewById(R.id.tv_product_num);
                num.setText("拥有：" + pp.num + " 个");

                Button btnPurchase = (Button) convertView.findViewById(R.id.b_purchase);
                // Tags are refreshed on reuse because the listener reads the product only from the
                // tag.
                btnPurchase.setTag(pp);
                
                Button btnConsume = (Button) convertView.findViewById(R.id.b_consume);
                btnConsume.setTag(pp);
            }
            
            return convertView;
        }
    }
    
    private View.OnClickListener mClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PayableProduct pp = (PayableProduct) v.getTag();
                // The same listener serves both buttons, so the view id selects purchase or
                // consume; any other id does nothing.
                switch (v.getId()) {
                case R.id.b_purchase:
                    mAPI.purchaseProduct(ProductsActivity.this, pp.identifier);
                    break;
                case R.id.b_consume:
                    mAPI.consumeProduct(pp.identifier, 1); // 消费 1 份
                    break;
                }
            }
        };
}
