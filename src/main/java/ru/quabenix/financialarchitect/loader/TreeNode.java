package ru.quabenix.financialarchitect.loader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Базовый класс узла дерева.
 *
 */
@SuppressWarnings("unused")
public class TreeNode<C> {
	private final List<TreeNode<C>> children;
	private TreeNode<C> parent;
	private C value;
	/**
	 * Filled by getDepth on first use and reused until setParent clears it; e.g. root 0, its child 1, grandchild 2.
	 */
	private Integer depth = null;

	/**
	 * Создание узла дерева
	 *
	 * @param parent родитель
	 * @param value значение узла
	 */
	public TreeNode(TreeNode<C> parent, C value) {
		children = new ArrayList<>();
		// setParent also appends this node to the parent's children, so a new node always lands at
		// the end of that list.
		setParent(parent);
		setValue(value);
	}

	/**
	 * Проверяет, является ли узел <code>node</code> текущим узлом или его потомком.
	 *
	 * @param node проверяемый узел
	 * @return да, если является потомком
	 */
	private boolean isChildOf(TreeNode<C> node) {
		// Walks up from node, so this is true when node is this node or lies below it; setParent
		// uses it to refuse a cycle.
		TreeNode<C> n = node;

		while(n != null) {
  		if(n == this) return true;
  		n = n.getParent();
		}

		return false;
	}

	/**
	 * Метод подготовки и создания нового узла
	 *
	 * @param index индекс новой строки потомка
	 * @param value значение потомка
	 *
	 * @return созданный узел
	 */
	private TreeNode<C> createChild(int index, C value) {
		return new TreeNode<>(this, value);
	}

	/**
	 * Добавление потомка
	 *
	 * @param value значение элемента
	 *
	 * @return созданный узел
	 */
	TreeNode<C> addChild(C value) {
		return createChild(children.size(), value);
	}

	/**
	 * Интерфейс для возможности управлять условием {@link #find(NodeMatcher)}.
	 */
	public interface NodeMatcher<C> {
		/**
		 * @param node проверяемый узел
		 *
		 * @return условие подходит, если true
		 */
		boolean matches(TreeNode<C> node);
	}

	/**
	 * Ищет рекурсивно от текущего узла по дереву искомый узел.
	 *
	 * @param matcher класс для оценки условий
	 *
	 * @return найденный объект или {@code null}
	 */
	public TreeNode<C> find(NodeMatcher<C> matcher) {
		// Pre-order: this node is tested before its children, and the first match wins.
		if(matcher.matches(this)) return this;
		for(TreeNode<C> child: getChildren()) {
			TreeNode<C> node = child.find(matcher);
			if(node != null) return node;
		}
		return null;
	}

	/**
	 * Сбор значений узлов рекурсивно от текущей точки
	 *
	 * @return собранные значения
	 */
	public List<C> getValues() {
		return collectValues(true);
	}

	/**
	 * Сбор значений {@code C} об узлах рекурсивно от текущей точки
	 *
	 * @param recursive флаг, указывающий на то, что необходимо прочитать дерево рекурсивно
	 *
	 * @return собранные значения
	 */
	@SuppressWarnings("ALL")
	List<C> collectValues(boolean recursive) {
  	List<C> result = new ArrayList<>();
  	// Pre-order and without this node itself: for A with children B (which has child C) and D, the
  	// result is B, C, D.
  	for(TreeNode<C> node: getChildren()) {
    	result.add(node.getValue());
    	if(recursive) result.addAll(node.collectValues(true));
  	}
  	return result;
	}

	/**
	 * Сбор узлов рекурсивно от текущей точки
	 *
	 * @return собранные узлы
	 */
	public List<TreeNode<C>> getNodes() {
		return collectNodes(true);
	}

	/**
	 * Сбор узлов рекурсивно от текущей точки
	 *
	 * @param recursive флаг, указывающий на то, что необходимо прочитать дерево рекурсивно
	 *
	 * @return собранные узлы
	 */
	@SuppressWarnings("ALL")
	List<TreeNode<C>> collectNodes(boolean recursive) {
  	List<TreeNode<C>> result = new ArrayList<>();
  	// Same order as collectValues: this node is left out, and each child comes before its own
  	// descendants.
  	for(TreeNode<C> node: getChildren()) {
    	result.add(node);
    	if(recursive) result.addAll(node.collectNodes(true));
  	}
  	return result;
	}

	/**
	 * Индекс потомка в списке
	 *
	 * @param child потомок
	 *
	 * @return -1, если объект не найден
	 */
	@SuppressWarnings("ALL")
	public int indexOf(TreeNode<C> child) {
  	return children.indexOf(child);
	}

	/**
	 * Список потомков
	 *
	 * @return список с потомками
	 */
	public List<TreeNode<C>> getChildren() {
		return children;
	}

	/**
	 * Значение узла
	 *
	 * @return значение узла
	 */
	public C getValue() {
		return value;
	}

	/**
	 * Все дети рекурсивно, которые не имеют потомков
	 *
	 * @return список с нужными узлами
	 */
	public List<TreeNode<C>> getLeaves() {
  	List<TreeNode<C>> leaves = new ArrayList<>();
  	// A node without children counts as its own single leaf.
  	if(!hasChildren()) leaves.add(this);
  	else for(TreeNode<C> node: getChildren()) {
    	leaves.addAll(node.getLeaves());
		}
  	return leaves;
	}

	/**
	 * Глубина узла:
	 * <ul>
	 * <li>Узел на 1 уровень глубже, чем его родитель</li>
	 * <li>Корневой узел имеет глубину {@code 0}</li>
	 * </ul>
	 *
	 * @return глубина узла
	 */
	public int getDepth() {
		if(depth == null) {
			// Follows the parent chain up to the root once per node that has no cached depth.
			depth = parent == null ? 0 : parent.getDepth() + 1;
		}
		return depth;
	}

	/**
	 * Предок текущего экземпляра.
	 *
	 * @return parent or {@code null} if current node is root
	 */
	public TreeNode<C> getParent() {
		return parent;
	}

	/**
	 * Корневой узел по переданному узлу
	 *
	 * @return корневой узел
	 */
	@SuppressWarnings("ALL")
	TreeNode<C> getRoot() {
		if(parent == null) return this;
		else return parent.getRoot();
	}

	/**
	 * Узел имеет потомков
	 *
	 * @return true if has children
	 */
	public boolean hasChildren() {
		return children.size() > 0;
	}

	/**
	 * Установка значения узла
	 *
	 * @param value значение
	 */
	public void setValue(C value) {
		this.value = value;
	}

	/**
	 * Установка родительского узла. Корневой узел может не иметь предка - null,
	 * а {@code parent} не может быть потомком текущего узла.
	 *
	 * @param parent родительский узел
	 * @return да, если узел установлен
	 */
	public boolean setParent(TreeNode<C> parent) {
		if(parent != null) {
  		// Returns false and leaves the parent unchanged if parent is this node or one of its
  		// descendants.
  		if(isChildOf(parent)) return false;
  		// The check keeps the same node from being listed twice under one parent.
  		if(parent.indexOf(this) == -1) parent.children.add(this);
		}
		if(this.parent != null && this.parent != parent) this.parent.children.remove(this);
		this.parent = parent;
		resetDepth();
		return true;
	}

	/**
	 * Clears the cached depth of this node and all of its descendants.
	 */
	private void resetDepth() {
		depth = null;
		for(TreeNode<C> child: children) child.resetDepth();
	}

	/**
	 * Builds a tree from flat items linked by key and parent key; an item may come before its
	 * parent.
	 */
	public static abstract class TreeBuilder<C> {
		/** Узлы дерева */
		HashMap<Object, TreeNode<C>> nodesByKey;

		/**
		 * Получение ключа для текущей записи
		 *
		 * @param item запись дерева
		 */
		public abstract Object getKey(C item);

		/**
		 * Получение родительского ключа
		 *
		 * @param item запись дерева
		 */
		public abstract Object getParentKey(C item);

		/**
		 * Построение дерева
		 */
		public TreeNode<C> build(List<C> sortedList) {
			// A linked map keeps keys in first-seen order, which fixes the order of roots below.
			nodesByKey = new LinkedHashMap<>();
			TreeNode<C> lastNode = null;

			for(C item: sortedList) {
				// Возвращаем родительский узел - если для него нет узла в дереве,
				// то создаём пустышку
				final Object parentKey = getParentKey(item);
				TreeNode<C> parentNode = null;

				if(parentKey != null) {
					parentNode = nodesByKey.get(parentKey);
					if(parentNode == null) {
						// Placeholder with a null value for a parent not seen yet; it is filled
						// when that parent's own item arrives.
						parentNode = new TreeNode<>(null, null);
						nodesByKey.put(parentKey, parentNode);
					}
				}

				// возвращаем текущий узел - если не найден, то создаём его
				final Object key = getKey(item);
				lastNode = nodesByKey.get(key);

				if(lastNode == null) {
					// No parent key: the item starts as a separate root.
					if(parentNode == null) lastNode = new TreeNode<>(null, item);
					else lastNode = parentNode.addChild(item);

					nodesByKey.put(key, lastNode);
				}
				// если узел уже есть (пустышка), то заполняем его значением и
				// устанавливаем предка: родитель может быть не найден,
				// если он лежит в конце списка
				else {
					// A repeated key lands here too, and the later item replaces the value. If
					// setParent refuses because parentNode lies below this node, the node keeps
					// its place.
					lastNode.setValue(item);
					lastNode.setParent(parentNode);
				}
			}

			// lastNode is non-null exactly when the list was not empty.
			if(lastNode != null) {
    		// Собираем все корневые узлы
    		List<TreeNode<C>> roots = new ArrayList<>();

    		for(Map.Entry<Object, TreeNode<C>> entry: nodesByKey.entrySet()) {
				// Several keys can share a root, so roots are collected without duplicates.
				final TreeNode<C> root = entry.getValue().getRoot();
					if(!roots.contains(root)) roots.add(root);
				}

    		final TreeNode<C> first = roots.get(0);

    		// A single placeholder root is returned as is. Otherwise a new valueless root takes
    		// the real roots, and placeholder roots are replaced by their children; e.g. A with no
    		// parent and B under an unlisted X give root with children A and B.
    		if(first.getValue() != null || roots.size() > 1) {
					// Если корневой узел не пустышка или корней несколько,
					// то создаём одного корневого и присоединяем к нему нужных
    			TreeNode<C> emptyRoot = new TreeNode<>(null, null);

    			for(TreeNode<C> node: roots) {
						// дочерние узлы пустышки присоединяем к emptyRoot
						if(node.getValue() != null) node.setParent(emptyRoot);
						else {
            	for(TreeNode<C> child: new ArrayList<>(node.getChildren())) {
                child.setParent(emptyRoot);
              }
          	}
        	}
    			return emptyRoot;
				}

				return first;
			}
			else {
				// Empty input gives a single valueless node.
				return new TreeNode<>(null, null);
			}
		}
	}
}
