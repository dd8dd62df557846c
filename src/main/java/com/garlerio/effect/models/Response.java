/*
 * Response is a shared base for response models, adding nothing to Model.
 */
package com.garlerio.effect.models;

import com.garlerio.effect.support.Model;

public class Response extends Model {
}
