// Stand-in for HintCaseAssets' RevealCircleShapeAnimator and UnrevealCircleShapeAnimator: accepted
// by HintCase, which shows and hides without animation.
package com.joanfuentes.hintcaseassets.shapeanimators

import com.joanfuentes.hintcase.ShapeAnimator

class RevealCircleShapeAnimator : ShapeAnimator()

class UnrevealCircleShapeAnimator : ShapeAnimator()
