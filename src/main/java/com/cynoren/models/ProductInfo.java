/*
 * Product record stored through the ActiveRecordBase layer, with each public field tied to a JSON
 * key by its ModelMapper annotation. Both static lookups go through
 * CynoRenApplication.Connection(): getInfo takes the first of all stored rows, and
 * getProductInfoById takes the first row whose id column matches. Both return null when nothing
 * matches or the query throws ActiveRecordException, so callers must check for null.
 */
package com.cynoren.models;

import com.cynoren.activerecordebase.ActiveRecordBase;
import com.cynoren.activerecordebase.ActiveRecordException;
import com.cynoren.activerecordebase.CamelNotationHelper;
import com.cynoren.app.CynoRenApplication;
import com.cynoren.modelmapper.ModelMapper;

import java.util.List;

public class ProductInfo extends ActiveRecordBase {
    @ModelMapper(JsonKey = "id")
    public int id = 0;

    @ModelMapper(JsonKey = "sku")
    public int sku = 0;

    @ModelMapper(JsonKey = "category_id")
    public int category_id = 0;

    /**
     * Price and special price are kept as strings, unlike the numeric fields around them, so any
     * arithmetic on them needs a parse first.
     */
    @ModelMapper(JsonKey = "price")
    public String price = "";

    @ModelMapper(JsonKey = "special_price")
    public String special_price = "";

    @ModelMapper(JsonKey = "weight")
    public int weight = 0;

    @ModelMapper(JsonKey = "quantity")
    public int quantity = 0;

    @ModelMapper(JsonKey = "stock")
    public int stock = 0;

    @ModelMapper(JsonKey = "credits")
    public int credits = 0;

    /**
     * The JSON key "new" is a Java keyword and cannot name a field, so it is bound to ProductNew;
     * ProductOrder likewise holds the key "order".
     */
    @ModelMapper(JsonKey = "new")
    public int ProductNew = 0;

    @ModelMapper(JsonKey = "sign")
    public int sign = 0;

    @ModelMapper(JsonKey = "order")
    public int ProductOrder = 0;

    @ModelMapper(JsonKey = "user_admin_id")
    public int user_admin_id = 0;

    @ModelMapper(JsonKey = "element")
    public int element = 0;

    @ModelMapper(JsonKey = "walter_credits")
    public int walter_credits = 0;

    @ModelMapper(JsonKey = "name")
    public String name = "";

    @ModelMapper(JsonKey = "short_description")
    public String short_description = "";

    @ModelMapper(JsonKey = "long_description")
    public String long_description = "";

    @ModelMapper(JsonKey = "name_sp")
    public String name_sp = "";

    @ModelMapper(JsonKey = "short_description_sp")
    public String short_description_sp = "";

    @ModelMapper(JsonKey = "long_description_sp")
    public String long_description_sp = "";

    @ModelMapper(JsonKey = "date")
    public String date = "";

    @ModelMapper(JsonKey = "uri")
    public String uri = "";

    @ModelMapper(JsonKey = "product_picture")
    public String product_picture = "";

    @ModelMapper(JsonKey = "isVirtual")
    public boolean isVirtual = false;



    public static ProductInfo getInfo(){
        List<ProductInfo> lst = null;
        try {
            lst = CynoRenApplication.Connection().findAll(ProductInfo.class);

            // Only the first row is returned, and any further stored rows are ignored.
            if(lst != null && lst.size() > 0)
                return lst.get(0);

        } catch (ActiveRecordException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static ProductInfo getProductInfoById(int id){
        List<ProductInfo> lst = null;
        try {
            // The condition is the SQL form of "id" followed by "=?", with the id bound as a
            // string argument, so id 42 is passed as {"42"}.
            lst = CynoRenApplication.Connection().find(ProductInfo.class, CamelNotationHelper.toSQLName("id") + "=?", new String[]{"" + id});

            if(lst != null && lst.size() > 0)
                return lst.get(0);

        } catch (ActiveRecordException e) {
            e.printStackTrace();
        }

        return null;
    }
}
