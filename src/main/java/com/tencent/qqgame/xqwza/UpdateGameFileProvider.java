/*
 * Subclasses the androidx FileProvider without adding any behaviour of its own.
 */
package com.tencent.qqgame.xqwza;

import androidx.core.content.FileProvider;

public class UpdateGameFileProvider extends FileProvider
{
    public UpdateGameFileProvider()
    {
        super();
    }
}
