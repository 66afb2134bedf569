/*
 * Ties each ad layout constant to a layout resource id and the AdTemplate class that fills it.
 * Callers look a layout up by constant name with fromName, then use getResId and createBuilder.
 * Both lookup and construction return null instead of throwing.
 */
package com.batch.android.ad;

import com.batch.android.AdResources;
import com.batch.android.ad.template.LegacyLayout1Template;
import com.batch.android.ad.template.Layout1Template;
import com.batch.android.ad.template.Layout2Template;
import com.batch.android.ad.template.StarRatingTemplate;
import com.batch.android.core.Logger;

/**
 * Layout to apply on an ad.
 */
public enum AdLayout
{
    // Adunit1 Legacy portrait
    adunit1_port( AdResources.layout.ba_adunit1, LegacyLayout1Template.class ), 
    // Adunit1 landscape
    adunit1_land( AdResources.layout.ba_adunit1_land, Layout1Template.class ), 
    // Adunit2
    adunit2( AdResources.layout.ba_adunit2, Layout2Template.class ), 
    // Adunit3
    adunit3( AdResources.layout.ba_adunit3, StarRatingTemplate.class );

    private int resId;
    private Class<? extends AdTemplate> builderClass;

    AdLayout( int p_resId, Class<? extends AdTemplate> p_builderClass )
    {
        this.resId = p_resId;
        this.builderClass = p_builderClass;
    }

    /**
     * valueOf is case-sensitive and throws on an unknown or null name. Both cases are caught, so
     * "adunit2" yields adunit2 but "ADUNIT2" yields null.
     */
    public static AdLayout fromName( String p_name )
    {
        AdLayout layout = null;
        try
        {
            layout = AdLayout.valueOf( p_name );
        }
        catch ( Exception e )
        {
            layout = null;
        }
        return layout;
    }

    public int getResId()
    {
        return resId;
    }

    public AdTemplate createBuilder()
    {
        AdTemplate result = null;
        try
        {
            // Reflective construction needs an accessible no-argument constructor on the template
            // class, and each call returns a new instance.
            result = builderClass.newInstance();
        }
        catch ( Exception e )
        {
            Logger.error( "Error while builder layout builder for AdLayout " + resId, e );
            result = null;
        }

        return result;
    }
}
