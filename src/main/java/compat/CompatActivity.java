/*
 * Declares an empty subclass of BaseFragment that adds no members.
 */
package compat;

import base.BaseFragment;

public class CompatActivity extends BaseFragment {
}
