/*
 * Holds a downloadable ad resource as an id, a URL and an expected MD5, all required non-null and
 * never changed after construction. Two resources are equal when id and MD5 match. The URL is
 * ignored, so the same content at different URLs counts as one resource.
 */
package com.batch.android.ad;

import java.io.Serializable;

/**
 * Represent a resource needed by an ad
 */
public class Resource implements Serializable
{
    private String resourceId;
    private String url;
    private String md5;
   
    /**
     * Checks run in the order id, url, md5, so the exception message names the first missing
     * value.
     */
    public Resource( String p_id, String p_url, String p_md5 )
    {
        if ( p_id == null )
        {
            throw new NullPointerException( "id==null" );
        }
        
        if ( p_url == null )
        {
            throw new NullPointerException( "url==null" );
        }
        
        if ( p_md5 == null )
        {
            throw new NullPointerException( "md5==null" );
        }
        
        resourceId = p_id;
        url = p_url;
        md5 = p_md5;
    }
    
    public String getResourceId()
    {
        return resourceId;
    }
    
    public String getUrl()
    {
        return url;
    }
    
    public String getMd5()
    {
        return md5;
    }
    
    @Override
    public boolean equals( Object p_obj )
    {
        boolean result = false;
        
        if ( p_obj != null && p_obj instanceof Resource )
        {
            Resource otherRes = (Resource) p_obj;
            
            if ( otherRes.resourceId.equals( resourceId ) && otherRes.md5.equals( md5) )
            {
                result = true;
            }
        }
        
        return result;
    }
    
    @Override
    public int hashCode()
    {
        // Uses only the fields compared in equals, which keeps hashCode consistent with it.
        return 31 * resourceId.hashCode() + md5.hashCode();
    }
    
}
