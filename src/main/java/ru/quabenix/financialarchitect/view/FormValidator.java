package ru.quabenix.financialarchitect.view;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Класс-помощник для проверки формы, представленной как {@link View}, на валидность.
 *
 * Ищет в дочерних представлениях реализации {@link Validatable}.
 */
public abstract class FormValidator {
	/** Корневое представление */
	private View root;
	/** Кэш для валидаторов */
	private List<Validatable> validators = null;
	/** Максимальная глубина поиска дочернего представления */
	private int maxDepth;

	/**
	 * Конструктор экземпляра класса с проверкой дочерних представлений с глубиной
	 * отсечения поиска для дочерних представлений в дереве, равной 4
	 *
	 * @param root корневое представление
	 */
	public FormValidator(View root) {
		this(root, 4);
	}

	/**
	 * Конструктор с указанием максимальной глубины поиска дочернего представления.
	 *
	 * @param root корневое представление
	 * @param maxDepth максимальная глубина поиска дочернего представления
	 */
	public FormValidator(View root, int maxDepth) {
		this.root = root;
		this.maxDepth = maxDepth;
	}

	/**
	 * Сбор валидаторов для дочерних представлений рекурсивно от текущего узла
	 */
	@SuppressWarnings("ConstantConditions")
	private ArrayList<Validatable> collectValidators(ViewGroup group, int depth) {
		ArrayList<Validatable> result = new ArrayList<>();
		for(int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if(child instanceof Validatable) {
        result.add((Validatable) child);
      }
      else if(child instanceof ViewGroup && depth < maxDepth) {
        result.addAll(collectValidators((ViewGroup) child, depth + 1));
      }
		}
		return result;
	}

	public View getRoot() {
		return root;
	}

	/**
	 * Сбор валидаторов для дочерних представлений начиная с корневого
	 *
	 * @return список валидаторов
	 */
	public List<Validatable> getValidators() {
		// Collected on the first call and reused, so views added afterwards are not picked up. A
		// root that is not a ViewGroup yields no validators.
		if(validators == null) validators = root instanceof ViewGroup ?
			collectValidators((ViewGroup) root, 0) : new ArrayList<>();
		return validators;
	}

	/**
	 * Метод проверки значений формы. Проверяются все представления.
	 *
	 * @return {@code true}, если все представления валидны
	 */
	public boolean isValid() {
		boolean valid = true;
		// Every validator is called, with no early exit after the first failure; an empty list
		// gives true.
		for(Validatable validator: getValidators())
			if(!validator.isValid() || !valid) valid = false;
		return valid;
	}
}
